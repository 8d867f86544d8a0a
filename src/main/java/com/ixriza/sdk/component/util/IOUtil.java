/*
 * Byte and character stream helpers for the SDK: null-tolerant closing, buffered copying, reading
 * whole streams into byte arrays, strings or line lists, and writing strings as bytes. Each copy
 * overload pumps 4096-element chunks until read returns -1, and the reader, string and byte-array
 * variants all funnel into those loops. None of the copy or read helpers close the streams they
 * are given, so callers pair them with closeQuietly. Every checked IOException or
 * UnsupportedEncodingException is rethrown unchanged through rethrow, so no method here declares
 * throws.
 */
package com.ixriza.sdk.component.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class IOUtil {
    /**
     * Chunk length for both the byte and char copy buffers; one buffer is allocated per copy call.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Progress callback: size is the length of the chunk just written and total is the running
     * count including it.
     */
    public interface CopyListener {
        void onCopy(int size, long total);
    }

    /**
     * Null is ignored and a failing close only prints its stack trace, so it can be used in
     * finally blocks without masking an earlier exception.
     */
    public static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void closeQuietly(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the number of bytes written; an empty input returns 0 and the output is not flushed.
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int n = 0;
        long total = 0;
        try {
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
                total += n;
            }
            return total;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same loop as the plain copy, but it calls the listener after each write when a listener is
     * given; if reads return 4096, 4096 and 1808 bytes, it sees (4096, 4096), (4096, 8192) and
     * (1808, 10000).
     */
    public static long copy(InputStream inputStream, OutputStream outputStream, CopyListener listener) {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int n = 0;
        long total = 0;
        try {
            while ((n = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
                total += n;
                if (listener != null) {
                    listener.onCopy(n, total);
                }
            }
            return total;
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }

    /**
     * Counts chars, not bytes, so the result says nothing about the encoded size in the writer.
     */
    public static long copy(Reader reader, Writer writer) {
        char[] buffer = new char[BUFFER_SIZE];
        long count = 0;
        int n = 0;
        try {
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
                count += n;
            }
            return count;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public static void copy(InputStream input, Writer output) {
        // Decodes with the platform default charset, because no charset is passed to
        // InputStreamReader.
        copy(new InputStreamReader(input), output);
    }

    /**
     * A null encoding falls back to the default charset; an unknown encoding name throws
     * UnsupportedEncodingException, rethrown as is.
     */
    public static void copy(InputStream inputStream, Writer writer, String encoding) {
        try {
            if (encoding == null) {
                copy(inputStream, writer);
            } else {
                copy(new InputStreamReader(inputStream, encoding), writer);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Flushing the OutputStreamWriter drains its buffered chars and flushes outputStream; neither
     * is closed here.
     */
    public static void copy(Reader reader, OutputStream outputStream) {
        try {
            // Encodes with the platform default charset.
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
            copy(reader, writer);
            writer.flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes with the platform default charset; see the Reader overload for how lines are split.
     */
    public static List<String> readLines(InputStream input) {
        InputStreamReader in = new InputStreamReader(input);
        return readLines(in);
    }

    public static List<String> readLines(InputStream input, String encoding) {
        try {
            if (encoding == null) {
                return readLines(input);
            } else {
                InputStreamReader in = new InputStreamReader(input, encoding);
                return readLines(in);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Lines are split by BufferedReader.readLine, so terminators are dropped, empty input gives an
     * empty list, and a trailing line without a terminator is still kept.
     */
    public static List<String> readLines(Reader input) {
        try {
            BufferedReader reader = new BufferedReader(input);
            List<String> list = new ArrayList<>();
            String line = reader.readLine();
            while (line != null) {
                list.add(line);
                line = reader.readLine();
            }
            return list;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }


    /**
     * Reads the stream to its end in memory, so the whole content must fit in the heap.
     */
    public static byte[] toByteArray(InputStream inputStream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(inputStream, output);
        return output.toByteArray();
    }


    /**
     * A null encoding decodes with the default charset, as in the copy overload it delegates to.
     */
    public static String toString(InputStream inputStream, String encoding) {
        StringWriter sw = new StringWriter();
        copy(inputStream, sw, encoding);
        return sw.toString();
    }

    /**
     * A null string writes nothing; otherwise the bytes come from the platform default charset.
     */
    public static void write(String data, OutputStream output) {
        try {
            if (data != null) {
                output.write(data.getBytes());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * A null encoding delegates to the default-charset write; a null string writes nothing either
     * way.
     */
    public static void write(String data, OutputStream output, String encoding) {
        try {
            if (data != null) {
                if (encoding == null) {
                    write(data, output);
                } else {
                    output.write(data.getBytes(encoding));
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }

    }


    /**
     * Because the unchecked cast is erased, the original throwable leaves unchanged and is never
     * wrapped. The compiler infers T as an unchecked type at each call site, so callers need no
     * throws clause. The RuntimeException return type only lets callers write throw rethrow(t) so
     * the compiler treats the catch block as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
