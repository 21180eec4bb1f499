package com.teamdev.filewatch;

/**
 * Class that represents a resource entry in the JAR file or a file entry at local file system
 *
 */
public final class ResourceEntry {

  private ResourceStream stream;
  private String name;

  /**
   * The name is required, but the stream may be null.
   */
  public ResourceEntry(ResourceStream stream, String fileName) {
    if (fileName == null)
      throw new NullPointerException();

    this.stream = stream;
    this.name = fileName;
  }

  public final ResourceStream getStream() {
    return stream;
  }

  public final String getName() {
    return name;
  }
}
