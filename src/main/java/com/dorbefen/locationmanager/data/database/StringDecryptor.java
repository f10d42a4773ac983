package com.dorbefen.locationmanager.data.database;

public class StringDecryptor {
    private static Object[] tables;

    // The keystream depends on the class and method name of the caller at the stack depth found by locateCaller().
    final static String decrypt(String input) {
        if (tables == null) initTables();
        // Both stack lookups read the frame at the depth stored in tables[7], so the keystream
        // depends on the class and method names found there; calling through a wrapper or renaming
        // the caller changes every output character.
        String callerName = Thread.currentThread().getStackTrace()[((Integer)tables[7])].getClassName()+Thread.currentThread().getStackTrace()[((Integer)tables[7])].getMethodName();
        int callerHash = callerName.hashCode();
        int[] part = ((int[])tables[6]);
        int modified_key_a = part[0] ^ callerHash;
        int modified_key_b = part[1] ^ callerHash;
        int modified_key_c = part[2] ^ callerHash;
        int modified_key_d = callerHash ^ part[3];
        int[] subKeys = ((int[])tables[5]);
        int[] td0 = ((int[])tables[1]);
        int[] td1 = ((int[])tables[2]);
        int[] td2 = ((int[])tables[3]);
        int[] td3 = ((int[])tables[4]);
        byte[] dsbox = ((byte[])tables[0]);
        char[] chars = input.toCharArray();
        // Each character is XORed with 16 bits of the current block, high half first, so one block
        // covers 8 characters; for example, index 9 uses the low half of modified_key_a from the
        // second block.
        for (int i=0, size=chars.length; i<size; i++) {
            // Every 8 characters the key block is run through one AES block encryption to get fresh keystream.
            if (i % 8 == 0) {
                try {
                    int x0, x1, x2, x3;
                    int y0, y1, y2, y3;
                    int round;

                    x0 = (modified_key_a ^ subKeys[0]);
                    x1 = (modified_key_b ^ subKeys[1]);
                    x2 = (modified_key_c ^ subKeys[2]);
                    x3 = (modified_key_d ^ subKeys[3]);

                    round = 4;
                    // The loop uses subKey words 4..35 for eight table rounds, and the step after
                    // it uses 36..39, so the 44-word schedule must stay in this layout.
                    while (round < 36) {
                        y0 = td0[x0 & 0xff] ^ td1[(x1>> 8) & 0xff] ^ td2[(x2>> 16) & 0xff] ^ td3[x3 >>> 24] ^ subKeys[round];
                        y1 = td0[x1 & 0xff] ^ td1[(x2>> 8) & 0xff] ^ td2[(x3>> 16) & 0xff] ^ td3[x0 >>> 24] ^ subKeys[round+1];
                        y2 = td0[x2 & 0xff] ^ td1[(x3>> 8) & 0xff] ^ td2[(x0>> 16) & 0xff] ^ td3[x1 >>> 24] ^ subKeys[round+2];
                        y3 = td0[x3 & 0xff] ^ td1[(x0>> 8) & 0xff] ^ td2[(x1>> 16) & 0xff] ^ td3[x2 >>> 24] ^ subKeys[round+3];
                        round += 4;

                        x0 = td0[y0 & 0xff] ^ td1[(y1>> 8) & 0xff] ^ td2[(y2>> 16) & 0xff] ^ td3[y3 >>> 24] ^ subKeys[round];
                        x1 = td0[y1 & 0xff] ^ td1[(y2>> 8) & 0xff] ^ td2[(y3>> 16) & 0xff] ^ td3[y0 >>> 24] ^ subKeys[round+1];
                        x2 = td0[y2 & 0xff] ^ td1[(y3>> 8) & 0xff] ^ td2[(y0>> 16) & 0xff] ^ td3[y1 >>> 24] ^ subKeys[round+2];
                        x3 = td0[y3 & 0xff] ^ td1[(y0>> 8) & 0xff] ^ td2[(y1>> 16) & 0xff] ^ td3[y2 >>> 24] ^ subKeys[round+3];
                        round += 4;
                    }
                    y0 = td0[x0 & 0xff] ^ td1[(x1>> 8) & 0xff] ^ td2[(x2>> 16) & 0xff] ^ td3[x3 >>> 24] ^ subKeys[round];
                    y1 = td0[x1 & 0xff] ^ td1[(x2>> 8) & 0xff] ^ td2[(x3>> 16) & 0xff] ^ td3[x0 >>> 24] ^ subKeys[round+1];
                    y2 = td0[x2 & 0xff] ^ td1[(x3>> 8) & 0xff] ^ td2[(x0>> 16) & 0xff] ^ td3[x1 >>> 24] ^ subKeys[round+2];
                    y3 = td0[x3 & 0xff] ^ td1[(x0>> 8) & 0xff] ^ td2[(x1>> 16) & 0xff] ^ td3[x2 >>> 24] ^ subKeys[round+3];
                    round += 4;

                    // The last round uses only the substitution box and no column mixing; the top
                    // byte is not masked because shifting left by 24 drops its sign extension.
                    modified_key_a = dsbox[y0&0xff]&0xff ^ ((dsbox[(y1>>8)&0xff]&0xff)<<8) ^ ((dsbox[(y2>>16)&0xff]&0xff)<<16) ^ (dsbox[y3>>>24]<<24) ^ subKeys[round+0];
                    modified_key_b = dsbox[y1&0xff]&0xff ^ ((dsbox[(y2>>8)&0xff]&0xff)<<8) ^ ((dsbox[(y3>>16)&0xff]&0xff)<<16) ^ (dsbox[y0>>>24]<<24) ^ subKeys[round+1];
                    modified_key_c = dsbox[y2&0xff]&0xff ^ ((dsbox[(y3>>8)&0xff]&0xff)<<8) ^ ((dsbox[(y0>>16)&0xff]&0xff)<<16) ^ (dsbox[y1>>>24]<<24) ^ subKeys[round+2];
                    modified_key_d = dsbox[y3&0xff]&0xff ^ ((dsbox[(y0>>8)&0xff]&0xff)<<8) ^ ((dsbox[(y1>>16)&0xff]&0xff)<<16) ^ (dsbox[y2>>>24]<<24) ^ subKeys[round+3];
                } catch (Exception e) {
                    break;
                }
            }
            boolean fail_check = false;
            while (!fail_check) {
                fail_check = true;
                try {switch (i % 8) {

                    case 0:
                        chars[i] = (char) (chars[i] ^ (modified_key_a >> 16));
                        break;

                    case 1:
                        chars[i] = (char) (chars[i] ^ (modified_key_a));
                        break;

                    case 2:
                        chars[i] = (char) (chars[i] ^ (modified_key_b >> 16));
                        break;

                    case 3:
                        chars[i] = (char) (chars[i] ^ (modified_key_b));
                        break;

                    case 4:
                        chars[i] = (char) (chars[i] ^ (modified_key_c >> 16));
                        break;

                    case 5:
                        chars[i] = (char) (chars[i] ^ (modified_key_c));
                        break;

                    case 6:
                        chars[i] = (char) (chars[i] ^ (modified_key_d >> 16));
                        break;

                    case 7:
                        chars[i] = (char) (chars[i] ^ (modified_key_d));
                    default:
                }
                } catch (Exception e) {}
            }
        }

        return new String(chars);
    }

    private final static int rotateRight (int n, int d) {
        // Java masks int shift counts to five bits, so n << -8 shifts left by 24; this rotates
        // right by d for d in 1..31.
        return (n << -d) | (n >>> d);
    }

    private final static void initTables() {
        int a;
        int[] power = new int[256];

        a = 1;
        for (int i=0; i<256; i++) {
            power[i] = a;
            // This multiplies a by 3 in GF(2^8). When bit 8 is set, XOR with 0x11b reduces it, so
            // a always stays below 256 and the table holds successive powers.
            a = a ^ (a << 1) ^ ((a >>> 7) * 0x11b);
        }

        byte sbox[] = new byte[256];
        int[] td0 = new int[256];
        int[] td1 = new int[256];
        int[] td2 = new int[256];
        int[] td3 = new int[256];
        int[] rcon = new int[30];
        // Zero has no power in the table, so its substitution entry is set directly; the loop
        // below fills only the other 255 entries.
        sbox[0] = (byte) 0x63;
        try {
            for (int i = 0; i < 255; i++) {
                // Since power[255] equals power[0], power[255-i] is the field inverse of power[i].
                int y = power[255-i];
                int sb = y | (y << 8);
                sbox[power[i]] = (byte) (sb ^ ((sb >> 4) ^ (sb >> 5) ^ (sb >> 6) ^ (sb >> 7)) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int xd = (sbox[i]&0xff);
                int xdd = (xd << 1) ^ ((xd >>> 7) *   0x11b);
                // The packed column multiplies the substituted byte by 2, 1, 1 and 3; td1..td3 are
                // byte rotations of it, so one lookup per byte does both substitution and mixing.
                int tword = xdd ^ (((xd ^ xdd) << 24) ^ (xd << 16) ^ (xd << 8));
                td0[i] = tword;
                td1[i] = tword << 8 | tword >>> (32 - 8);
                td2[i] = tword << 16 | tword >>> (32 - 16);
                td3[i] = tword >>> (32 - 24) | tword << 24;
            }
            int x = 1;
            for (int i = 0; i < 30; i++) {
                rcon[i] = x;
                // Bit 7 triggers reduction by 0x11b, so each round constant is the previous one
                // doubled in the field.
                x = (x >>> 7) * 0x11b ^ (x << 1);
            }
        } catch (Exception e) {}

        int  n=16;
        int[] subKeys = new int[44];
        byte[] k = new byte[n];
        {
            k[0] = 0x00;
            k[1] = 0x00;
            k[2] = 0x00;
            k[3] = 0x00;
            k[4] = 0x00;
            k[5] = 0x00;
            k[6] = 0x00;
            k[7] = 0x00;
        }{
            k[8] = 0x00;
            k[9] = 0x00;
            k[10] = 0x00;
            k[11] = 0x00;
            k[12] = 0x00;
            k[13] = 0x00;
            k[14] = 0x00;
            k[15] = 0x00;
        }
        {
            int i = 0;
            int pos = 0;
            try {
                while (pos < n) {
                    // With four bytes per step, wordIndex equals i, giving four little-endian
                    // words for subKeys[0..3].
                    int wordIndex = 4 * (i>>2) + (i & 3);
                    subKeys[wordIndex] = (k[pos] & 0xff) | ((k[pos+1] & 0xff) << 8) | ((k[pos+2] & 0xff) << 16) | (k[pos+3]<<24);
                    pos = pos + 4;
                    i = i + 1;
                }
            } catch (Exception e) {}
        }
        try {
            for (int i = 4; i < 44; i++) {
                int prev = i - 1;
                int temp = subKeys[4 * (prev >> 2) + (prev & 3)];
                if (i % 4 == 0) {
                    // For a little-endian word, rotating right by 8 moves the low byte to the top,
                    // which is the word rotation of the key schedule; it applies only to every
                    // fourth word.
                    temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[i / 4 - 1];
                }
                int back = i - 4;
                // Each new word depends on the word four places back, so the words must be filled
                // in increasing order.
                subKeys[4 * (i >> 2) + (i & 3)] = subKeys[4 * (back >> 2) + (back & 3)] ^ temp;
            }
        } catch (Exception e) {}

        int[] part = new int[] {1893219099, 1548908232, 1019400114, 1099559762};

        Object[] toReturn = new Object[8];
        toReturn[0] = sbox;
        toReturn[1] = td0;
        toReturn[2] = td1;
        toReturn[3] = td2;
        toReturn[4] = td3;
        toReturn[5] = subKeys;
        toReturn[6] = part;
        tables = toReturn;
        // This must run after tables is assigned because it writes slot 7, the one slot not filled
        // above.
        locateCaller();
    }

    private final static int substituteWord(byte[] s, int w) {
        int fallback = s[14] << 16;
        boolean fail_check = false;
        while (!fail_check) {
            fail_check = true;
            try {return (s[w&0xff]&0xff)
            | ((s[(w>>8)&0xff]&0xff)<<8)
            | ((s[(w>>16)&0xff]&0xff)<<16)
            | (s[(w>>24)&0xff]<<24);
            } catch (Exception e) {}
        }
        fail_check = false;
        while (!fail_check) {
            fail_check = true;
            try {
                fallback = s[w & 0x7f] >> 8;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return fallback;
    }

    // Records the stack depth of the frame whose class and method name hash to the expected value.
    private final static void locateCaller() {
        try {
            StackTraceElement[] caller = Thread.currentThread().getStackTrace();

            // The search starts at 1 to skip the frame of getStackTrace itself.
            for (int i=1, size=caller.length; i<size; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(caller[i].getClassName());
                    builder.append(caller[i].getMethodName());
                } catch (Exception e) {
                    tables[7] = 4;
                }

                if (builder.toString().hashCode() == 1161198515) {
                    tables[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            tables[7] = 3;
        }
    }
}
