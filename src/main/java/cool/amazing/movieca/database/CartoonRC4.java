/*
 * Implements the RC4 stream cipher: the constructor runs the key schedule to permute a 256-byte
 * state, and crypt draws keystream bytes and XORs them into a new array. The state and the x and y
 * indices persist across crypt calls, so each call continues the keystream where the last one
 * ended. Encrypting and decrypting therefore need separate instances built from the same key.
 * decrypt Base64-decodes its input before crypting and reads the result as UTF-8.
 */
package cool.amazing.movieca.database;

import android.util.Base64;

import java.net.URLEncoder;

public class CartoonRC4 {

	private byte[] state;
    private int x, y;
    private static String defaultKey = "09321alaoowwcd7094";

    public CartoonRC4(byte[] key) {

        int i;

        state = new byte[256];

        for (i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }

        int index1 = 0;
        int index2 = 0;

        x = 0;
        y = 0;

        // An empty key would make the key index wrap modulo zero, so both null and empty keys are
        // rejected with NullPointerException.
        if (key == null || key.length == 0) {
            throw new NullPointerException();
        }

        for (i = 0; i < 256; i++) {
            index2 = ((key[index1] & 0xff) + (state[i] & 0xff) + index2) & 0xff;

            byte temp = state[i];
            state[i] = state[index2];
            state[index2] = temp;

            // Cycles through the key: a three-byte key is read at positions 0,1,2,0,1,... across
            // the 256 swaps.
            index1 = (index1 + 1) % key.length;
        }
    }
    public CartoonRC4(String key) {
        this(key.getBytes());
    }

    public CartoonRC4() {
        this(defaultKey);
    }

    public byte[] crypt(String message)
    {
        byte[] buffer = null;

        if (message == null)
        {
            buffer = null;
        }
        else
        {
            buffer = message.getBytes();
            crypt(buffer);
        }

        return buffer;
    }

    public byte[] crypt(byte[] buffer) {
        byte[] result = null;

        if (buffer == null) {
            result = null;
        }
        else {
            result = new byte[buffer.length];
            int xorIndex;
            byte temp;

            for (int i = 0; i < buffer.length; i++) {
                // Each output byte steps x, mixes its state entry into y, swaps the two entries
                // and takes the keystream byte at their sum mod 256; the & 0xff masks make Java's
                // signed bytes act as 0 to 255.
                x = (x + 1) & 0xff;
                y = ((state[x] & 0xff) + y) & 0xff;

                temp = state[x];
                state[x] = state[y];
                state[y] = temp;

                xorIndex = ((state[x] & 0xff) + (state[y] & 0xff)) & 0xff;
                result[i] = (byte) (buffer[i] ^ state[xorIndex]);
            }
        }
        return result;
    }

    public static String encrypt(String message, String key)
    {
        if (key == null || message == null)
        {
            message = null;
        }
        else
        {
            CartoonRC4 s = new CartoonRC4(key);

            try
            {
                new String(s.crypt(URLEncoder.encode(message, "UTF-8").getBytes("UTF-8")));
                message = "";
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return message;
    }

    public static String decrypt(String message, String key)
    {
        String result = null;

        if (key == null || message == null)
        {
            result = null;
        }
        else
        {

            CartoonRC4 s = new CartoonRC4(key);
            try
            {
                result = new String(s.crypt(Base64.decode(message, Base64.DEFAULT)), "UTF-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }
    }
