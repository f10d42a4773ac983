/*
 * Holds a second copy of the AES-128 keystream cipher used for strings, with its own shared state
 * array and its own fixed hash for choosing the calling stack frame. decrypt builds the S-box,
 * round tables and expanded key through initCipherTables on its first call, then findCallerIndex
 * stores a stack depth in slot 7. Each call hashes the class and method name at that depth into
 * the IV, encrypts the running block once per eight characters, and XORs 16 bits of it into each
 * character. Being pure XOR, the transform undoes itself when repeated from the same calling
 * context.
 */
package com.dorbefen.locationmanager.geofence;

public class GeofenceService$TSGeofenceManager {
    /*
     *   0: AES S-box
     *   1: AES round table
     *   2: AES round table
     *   3: AES round table
     *   4: AES round table
     *   5: expanded key
     *   6: IV
     *   7: index of the calling stack frame
     */

    private static Object[] state;

    /**
     * Builds all tables, assigns state, then calls findCallerIndex, which writes into state and so
     * must run after the assignment.
     */
    private static final void initCipherTables() {
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] table0 = new int[256];
        int[] table1 = new int[256];
        int[] table2 = new int[256];
        int[] table3 = new int[256];
        int[] roundConstants = new int[30];

        // Multiplying by 3 in GF(2^8) each step (value plus value doubled, reduced by 0x11B = 283
        // on overflow) makes powers[j] equal 3^j, starting 1, 3, 5, 15.
        int value = 1;
        for (int j = 0; j < 256; j++) {
            powers[j] = value;
            value ^= value << 1 ^ (value >>> 7) * 283;
        }
        // Zero, having no inverse and never appearing in powers, gets the constant 0x63 directly.
        sbox[0] = 99;

        try {
            for (int k = 0; k < 255; k++) {
                // powers[255 - k] times powers[k] is 3^255 = 1, so this is the inverse of
                // powers[k].
                int inverse = powers[(255 - k)];
                int spread = inverse | inverse << 8;
                // Doubling the byte into bits 8 to 15 turns the right shifts into rotations for
                // the affine step; e.g. k = 0 gives 0x101 ^ 0x1E ^ 0x63, whose low byte 0x7C lands
                // in sbox[1].
                sbox[powers[k]] = (byte) (spread ^ (spread >> 4 ^ spread >> 5 ^ spread >> 6 ^ spread >> 7) ^ 0x63);
            }
            for (int k = 0; k < 256; k++) {
                int substituted = sbox[k] & 0xFF;
                int doubled = substituted << 1 ^ (substituted >>> 7) * 283;
                // Bytes from low to high are 2s, s, s, 3s, the MixColumns column for s; sbox[0] =
                // 0x63 gives 0xA56363C6, and the next three tables rotate it by 8, 16 and 24 bits.
                int column = doubled ^ ((substituted ^ doubled) << 24 ^ substituted << 16 ^ substituted << 8);
                table0[k] = column;
                table1[k] = (column << 8 | column >>> 24);
                table2[k] = (column << 16 | column >>> 16);
                table3[k] = (column << 24 | column >>> 8);
            }

            // Doublings give 1, 2, 4 up to 0x80, then 0x1B and 0x36; only ten of the 30 entries
            // are used.
            int constant = 1;
            for (int k = 0; k < 30; k++) {
                roundConstants[k] = constant;
                constant = (constant >>> 7) * 283 ^ constant << 1;
            }
        } catch (Exception e) {
            // The tables keep whatever was filled in
        }

        // Sixteen bytes become the first four key words, packed little-endian.
        byte[] key = new byte[] {
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };

        int[] roundKeys = new int[44];
        try {
            for (int offset = 0, word = 0; offset < 16; offset += 4, word++) {
                int low = key[offset] & 0xFF;
                // Since + binds tighter than &, the index is ((word >> 2) * 4 + word) & 3, which
                // is simply word here, and the byte at offset is the lowest.
                roundKeys[(word >> 2) * 4 + word & 0x3] = ((key[(offset + 1)] & 0xFF) << 8 | low | (key[(offset + 2)] & 0xFF) << 16 | key[(offset + 3)] << 24);
            }

            // Every index expression reduces to i1, i1 - 1 or i1 - 4, so word i1 is word i1 - 4
            // XOR the previous word, transformed first when i1 is a multiple of 4.
            for (int i1 = 4; i1 < 44; i1++) {
                int i2 = (i1 - 1 >> 2) * 4 + (i1 - 1 & 0x3);
                int i3 = roundKeys[i2];
                if (i1 % 4 == 0) {
                    // A right rotation by 8 on a little-endian word is AES RotWord, and lookup
                    // then substitutes each byte.
                    i3 = lookup(sbox, rotateLeft(i3, 8));
                    // Constants 0 to 9 are consumed by words 4, 8 up to 40.
                    i3 ^= roundConstants[(i1 / 4 - 1)];
                }
                roundKeys[((i1 >> 2) * 4 + (i1 & 0x3))] = (roundKeys[((i1 - 4 >> 2) * 4 + (i1 - 4 & 0x3))] ^ i3);
            }
        } catch (Exception e) {
            // The key schedule keeps whatever was filled in
        }

        // decrypt casts each slot by position, so this order must stay in step with it; slot 7 is
        // written afterwards.
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = table0;
        tables[2] = table1;
        tables[3] = table2;
        tables[4] = table3;
        tables[5] = roundKeys;
        tables[6] = new int[] {0, 0, 0, 0};
        // Publishing only after slots 0 to 6 are filled lets the null check in decrypt skip
        // initialization on later calls.
        state = tables;

        findCallerIndex();
    }

    /**
     * Substitutes each byte of word through the S-box in place, so byte 0x01 in any position
     * becomes sbox[1] in that position.
     */
    private static final int lookup(byte[] sbox, int word) {
        boolean done = false;

        int result = sbox[14] << 16;

        while (!done) {
            try {
                done = true;
                int index = word & 0xFF;
                int byte0 = sbox[index] & 0xFF;
                int byte1 = (sbox[(word >> 8 & 0xFF)] & 0xFF) << 8;
                int byte2 = (sbox[(word >> 16 & 0xFF)] & 0xFF) << 16;
                // The unmasked byte's sign bits fall off the top in the shift by 24.
                int byte3 = sbox[(word >> 24 & 0xFF)] << 24;
                // OR order is irrelevant as the four bytes do not overlap.
                return byte3 | byte0 | byte1 | byte2;
            } catch (Exception e) {}
        }

        boolean fallbackDone = false;

        while (!fallbackDone) {
            try {
                fallbackDone = true;
                int index = word & 0x7F;
                int shifted = sbox[index] >> 8;
                return shifted;
            } catch (Exception e) {}
        }
        return result;
    }

    /**
     * Java masks shift counts to five bits, so the left shift by -distance is by 32 - distance and
     * the whole is a right rotation; 0x11223344 rotated by 8 becomes 0x44112233.
     */
    private static final int rotateLeft(int value, int distance) {
        return value << -distance | value >>> distance;
    }

    // Stores the index of the stack frame whose class and method name hash to the expected value
    private static final void findCallerIndex() {
        // Scans from element 1 and keeps the first element whose class name plus method name
        // hashes to the constant below, writing its position into state[7]; with no match the slot
        // stays as it was.
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (int i = 1, length = stackTrace.length; i < length; i++) {
                StringBuilder builder = new StringBuilder();
                try {
                    builder.append(stackTrace[i].getClassName());
                    builder.append(stackTrace[i].getMethodName());
                } catch (Exception e) {
                    // An unreadable frame records the fixed index 4 and the scan goes on, so a
                    // later match replaces it.
                    state[7] = Integer.valueOf(4);
                }
                // Name pieces are joined with no separator, matching the string decrypt hashes.
                if (builder.toString().hashCode() == 2116554659) {
                    state[7] = Integer.valueOf(i);
                    return;
                }
            }
        } catch (Exception e) {
            // A failure reading the stack records the fixed index 3.
            state[7] = Integer.valueOf(3);
        }
    }

    /**
     * Produces a new string as long as s by XOR with a keystream; each group of eight characters
     * costs one AES-128 block encryption, so 17 characters take three.
     */
    static final String decrypt(String s) {
        if (state == null) {
            initCipherTables();
        }

        // The stored depth is applied to the stack of this call, so the hash reflects the class
        // and method present at that depth each time.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int hash = String.valueOf(
                stackTrace[((Integer) state[7]).intValue()].getClassName() +
                        stackTrace[((Integer) state[7]).intValue()].getMethodName()
        ).hashCode();

        // The starting block is the IV with the caller hash XORed into each of its four words.
        int[] iv = (int[]) state[6];
        int block0 = iv[0] ^ hash;
        int block1 = iv[1] ^ hash;
        int block2 = iv[2] ^ hash;
        int block3 = hash ^ iv[3];

        int[] roundKeys = (int[]) state[5];
        int[] table0 = (int[]) state[1];
        int[] table1 = (int[]) state[2];
        int[] table2 = (int[]) state[3];
        int[] table3 = (int[]) state[4];
        byte[] sbox = (byte[]) state[0];

        char[] chars = s.toCharArray();

        for (int index = 0; index < chars.length; index++) {
            // Encryption happens before character 0 uses the block, and each encrypted block
            // becomes the input of the next, output-feedback style.
            if (index % 8 == 0) {
                // Every eight characters the running block is encrypted again with AES-128
                try {
                    // AddRoundKey with the first four expanded-key words.
                    int s0 = block0 ^ roundKeys[0];
                    int s1 = block1 ^ roundKeys[1];
                    int s2 = block2 ^ roundKeys[2];
                    int s3 = block3 ^ roundKeys[3];

                    int round = 4;
                    // Nine full rounds at key offsets 4 to 36; the loop exits with round = 40 for
                    // the final round's words 40 to 43.
                    while (round < 40) {
                        // Staggering the byte sources over s0 to s3 performs ShiftRows, while the
                        // four table lookups supply SubBytes and MixColumns at once.
                        int n0 = table0[(s0 & 0xFF)] ^ table1[(s1 >> 8 & 0xFF)] ^ table2[(s2 >> 16 & 0xFF)] ^ table3[(s3 >>> 24)] ^ roundKeys[round];
                        int n1 = table0[(s1 & 0xFF)] ^ table1[(s2 >> 8 & 0xFF)] ^ table2[(s3 >> 16 & 0xFF)] ^ table3[(s0 >>> 24)] ^ roundKeys[(round + 1)];
                        int n2 = table0[(s2 & 0xFF)] ^ table1[(s3 >> 8 & 0xFF)] ^ table2[(s0 >> 16 & 0xFF)] ^ table3[(s1 >>> 24)] ^ roundKeys[(round + 2)];
                        int n3 = table0[(s3 & 0xFF)] ^ table1[(s0 >> 8 & 0xFF)] ^ table2[(s1 >> 16 & 0xFF)] ^ table3[(s2 >>> 24)] ^ roundKeys[(round + 3)];
                        s0 = n0;
                        s1 = n1;
                        s2 = n2;
                        s3 = n3;
                        round += 4;
                    }

                    // The final round substitutes bytes without MixColumns and adds the last round
                    // key; the top byte needs no mask because the shift removes its sign bits.
                    block0 = sbox[(s0 & 0xFF)] & 0xFF ^ (sbox[(s1 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(s2 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(s3 >>> 24)] << 24 ^ roundKeys[(round + 0)];
                    block1 = sbox[(s1 & 0xFF)] & 0xFF ^ (sbox[(s2 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(s3 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(s0 >>> 24)] << 24 ^ roundKeys[(round + 1)];
                    block2 = sbox[(s2 & 0xFF)] & 0xFF ^ (sbox[(s3 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(s0 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(s1 >>> 24)] << 24 ^ roundKeys[(round + 2)];
                    block3 = sbox[(s3 & 0xFF)] & 0xFF ^ (sbox[(s0 >> 8 & 0xFF)] & 0xFF) << 8 ^ (sbox[(s1 >> 16 & 0xFF)] & 0xFF) << 16 ^ sbox[(s2 >>> 24)] << 24 ^ roundKeys[(round + 3)];
                } catch (Exception e) {
                    // A failed block leaves the remaining characters as they are
                    break;
                }
            }

            // Each 32-bit word serves two characters: the high half via the shift and the low half
            // via truncation to char, so 0x12345678 gives 0x1234 for the even position and 0x5678
            // for the odd one.
            switch (index % 8) {
                case 0:
                    chars[index] = (char) (chars[index] ^ block0 >> 16);
                    break;
                case 1:
                    chars[index] ^= block0;
                    break;
                case 2:
                    chars[index] = (char) (chars[index] ^ block1 >> 16);
                    break;
                case 3:
                    chars[index] ^= block1;
                    break;
                case 4:
                    chars[index] = (char) (chars[index] ^ block2 >> 16);
                    break;
                case 5:
                    chars[index] = (char) (chars[index] ^ block2);
                    break;
                case 6:
                    chars[index] = (char) (chars[index] ^ block3 >> 16);
                    break;
                case 7:
                    chars[index] = (char) (chars[index] ^ block3);
                    break;
            }
        }

        // Only the copied array was changed, and s stays as it was.
        String result = new String(chars);
        return result;
    }
}
