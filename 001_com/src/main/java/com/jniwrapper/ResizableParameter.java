package com.jniwrapper;

/**
 * A parameter whose length in elements can be changed.
 */
public interface ResizableParameter
{
    int getLength();

    void setLength(int length);
}
