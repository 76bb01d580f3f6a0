/*
 * Abstract response body whose subclasses supply writeTo, close and the metadata getters. buffer
 * writes the whole body into a new Buffer2 and rewinds it; source and bytes both go through
 * buffer, so each of their calls runs writeTo again.
 */
package app.core;

import java.io.Closeable;

abstract class ResponseBody implements Closeable{

    @Override
    public abstract void close();

    public void release(){
        close();
    }

    public abstract CalendarDate contentType();

    public abstract int bodyLength();
    public abstract void writeTo(ByteSink2 sink);
    public abstract String mediaType();

    public abstract int contentLength();

    public abstract boolean isOneShot();

    public Buffer2 source(){
        return buffer();
    }

    public byte[] bytes(){
        return StreamUtil.toByteArray(buffer());
    }

    // writes the body into a new buffer and moves back to its start
    public Buffer2 buffer(){
        Buffer2 buffer = new Buffer2();
        writeTo(buffer);
        buffer.setPosition(0L);
        return buffer;
     }
}
