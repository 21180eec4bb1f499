/*
 * Hands out loggers. When log4j and com.teamdev.filewatch.m can both be loaded, getLogger builds a
 * new m for the given class; otherwise it returns one shared fallback log.
 */
package com.teamdev.filewatch;

import java.lang.reflect.Constructor;

public abstract class Log {
  private static Constructor loggerConstructor = null;
  private static FallbackLog fallbackLog = new FallbackLog();

  static {
    try {
      Class.forName("org.apache.log4j.Logger");
      Class log4jLogClass = Class.forName("com.teamdev.filewatch.m");
      // Any failure here, such as a missing class or constructor, leaves loggerConstructor null,
      // so every later call gets the fallback.
      loggerConstructor = log4jLogClass.getConstructor(new Class[]{loggerClass = loadClass("java.lang.Class")});
    } catch (Throwable ignored) {

    }
  }

  private static Class loggerClass;

  Log() {
  }

  public abstract void log(Object o);

  public abstract void logError(Object o, Throwable throwable);

  public static Log getLogger(Class aClass) {
    if (loggerConstructor != null) {
      try {
        return (Log) loggerConstructor.newInstance(new Object[]{aClass});
      } catch (Throwable ignored) {
        return fallbackLog;
      }
    } else {
      return fallbackLog;
    }
  }

  private static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
