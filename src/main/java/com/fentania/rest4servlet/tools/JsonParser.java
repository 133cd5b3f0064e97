package com.fentania.rest4servlet.tools;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * JsonParser - interface for parsing string to Object and vice versa
 */
public interface JsonParser {

    /**
     * write object to output stream
     * @param o - object to parse
     * @param output - output stream
     *
     * */
    public void write(Object o, OutputStream output);

    /**
     * read input stream and make object from it
     * @param input - input stream
     *
     * @return Object
     *
     * */
    public Object read(InputStream input);

}
