package com.jniwrapper;

/**
 * Synonym for a C/C++ <code>bool</code> value.
 *
 * <p>A <code>bool</code> instance creates a memory block of size 1, 2, 4, or 8 bytes depending on the
 * system configuration.</p>
 * <p> Note that a Bool parameter doesn't support a strict control of the range. It means that
 * Bool(1) is equal to Bool(8) since both record 1 and 8 as true values.</p>
 */
public class Bool extends DelegatingParameter {

  static {
    // Constructing here runs createParameter at class initialization, so an unsupported bool
    // length fails as soon as the class is first used.
    new Bool(false);
    new Bool(true);
  }

  public Bool() {
    super(createParameter());
  }

  /**
   * Delegate width follows the platform bool length. Any length other than 1, 2, 4 or 8 throws
   * RuntimeException.
   */
  private static AbstractIntegerParameter createParameter() {
    final AbstractIntegerParameter result;
    switch (PlatformContext.getBoolLength()) {
      case 8:
        result = new Int64();
        break;
      case 4:
        result = new Int32();
        break;
      case 2:
        result = new Int16();
        break;
      case 1:
        result = new Int8();
        break;
      default:
        throw new RuntimeException("Invalid size of boolean type");
    }
    return result;
  }

  private Bool(boolean value) {
    this();
    setValue(value);
  }

  private Bool(Bool param) {
    this();
    setValue(param.getValue());
  }

  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (o instanceof Bool) {
      return getValue() == ((Bool) o).getValue();
    } else if (o instanceof IntegerParameter) {
        // Any nonzero integer counts as true, so a true Bool equals an IntegerParameter holding 8.
        return getValue() == (((IntegerParameter)o).getValue() != 0);
    } else {
      return super.equals(o);
    }
  }

  public int hashCode() {
    return getValue() ? 1231 : 1237;
  }

  public String toString() {
    return Boolean.toString(getValue());
  }

  private void setValue(boolean value) {
      ((IntegerParameter) getDelegate()).setValue(value ? 1 : 0);
  }

  /**
   * Getter for the property value.
   *
   * @return The value of the property value.
   */
  public final boolean getValue() {
      // Any nonzero stored value reads as true.
      return !(((IntegerParameter) getDelegate()).getValue() == 0);
  }

  /**
   * Creates a copy of this object.
   */
  public Object clone() {
    return new Bool(this);
  }
}
