package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that exposes its internal data array; therefore having a toByteArray method
 * that does not need to copy the contents of its internal data array
 */
public final class ExposedByteStream extends ByteArrayOutputStream
{
    public final byte[] toByteArray() 
    {
        // Obtain ref to buffer through accessing protected member
        return this.buf;
    }

}
