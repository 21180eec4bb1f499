package com.teamdev.filewatch.mac;

/**
 * Thrown when a file cannot be opened for watching.
 */
final class FileOpenException extends RuntimeException {

    FileOpenException() {
    }
}
