/*
 * Transforms a string by XOR-ing each character with a key stream from an AES-128 style block
 * cipher, where each encrypted state block becomes the input for the next. On the first call,
 * getError has getStatus31848 build the S-box, the four round tables and the expanded key, and
 * caches them in cipherTables for all later calls. getStatus31848 then has findCallerIndex record
 * which stack frame getError should hash. Each call seeds the four-word state with that frame's
 * class-plus-method hash, encrypts it once for every 8 characters, and XORs the resulting words
 * in. Because XOR undoes itself, running the result again from the same caller gives back the
 * input.
 */
package com.dorbefen.locationmanager.event;

public class StopServiceEvent$ActivityChangeEvent {
    // [0] S-box, [1..4] round tables, [5] expanded key, [6] initial state, [7] caller frame index
    private static Object[] cipherTables;

    /**
     * Applies the S-box to each of the four bytes of a word and puts each result back in the same
     * byte position; the key schedule uses it as its byte-substitution step. The top byte is not
     * masked after lookup, but shifting it left by 24 drops the sign bits, so the result is the
     * same.
     */
    private static final int substituteWord(byte[] sBox, int word) {
        int fallback = sBox[14] << 16;
        try {
            int low = sBox[word & 0xff] & 0xff | (sBox[word >> 8 & 0xff] & 0xff) << 8
                    | (sBox[word >> 16 & 0xff] & 0xff) << 16;
            return low | sBox[word >> 24 & 0xff] << 24;
        } catch (Exception e) {
        }
        try {
            fallback = sBox[word & 0x7f] >> 8;
        } catch (Exception e) {
        }
        return fallback;
    }

    static final String getError(String s) {
        // The tables are built once, on the first call, and cipherTables being null marks that
        // they are still missing.
        if (cipherTables == null) {
            getStatus31848();
        }
        // the caller's class and method name are mixed into the key stream
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The frame index set by findCallerIndex picks which stack entry's class and method name are
        // hashed, so the same input gives different output from a different calling method.
        int frame = ((Integer) cipherTables[7]).intValue();
        int callerHash = (stack[frame].getClassName() + stack[frame].getMethodName()).hashCode();
        int[] ikey = (int[]) cipherTables[6];
        // XOR with the caller hash makes the starting block differ per caller; s3 lists its
        // operands in the other order but is the same operation.
        int s0 = ikey[0] ^ callerHash;
        int s1 = ikey[1] ^ callerHash;
        int s2 = ikey[2] ^ callerHash;
        int s3 = callerHash ^ ikey[3];
        int[] roundKeys = (int[]) cipherTables[5];
        int[] te0 = (int[]) cipherTables[1];
        int[] te1 = (int[]) cipherTables[2];
        int[] te2 = (int[]) cipherTables[3];
        int[] te3 = (int[]) cipherTables[4];
        byte[] sBox = (byte[]) cipherTables[0];
        // toCharArray returns a new array, so the argument string is not changed; an empty string
        // skips the loop and gives back an empty string.
        char[] chars = s.toCharArray();
        try {
            for (int i = 0; i < chars.length; i++) {
                // A new key-stream block is made at characters 0, 8, 16 and so on. For a
                // 20-character string that is three blocks, and the last four halves of the third
                // block go unused.
                if (i % 8 == 0) {
                    // encrypt the state block; its words are the key stream for the next 8 chars
                    int x0 = s0 ^ roundKeys[0];
                    int x1 = s1 ^ roundKeys[1];
                    int x2 = s2 ^ roundKeys[2];
                    int x3 = s3 ^ roundKeys[3];
                    // Each pass does two table rounds, so starting at 4 and stopping at 36 gives
                    // four passes and eight rounds. One more table round and the S-box round then
                    // use words 36 to 39 and 40 to 43, for ten rounds that use all 44 round-key
                    // words.
                    int round = 4;
                    while (round < 36) {
                        // Each output word takes byte 0 of one state word, byte 1 of the next, and
                        // bytes 2 and 3 of the two after that, so one lookup per byte does both
                        // the row shift and the column mixing; >>> on the top byte needs no mask.
                        int y0 = te0[x0 & 0xff] ^ te1[x1 >> 8 & 0xff] ^ te2[x2 >> 16 & 0xff] ^ te3[x3 >>> 24]
                                ^ roundKeys[round];
                        int y1 = te0[x1 & 0xff] ^ te1[x2 >> 8 & 0xff] ^ te2[x3 >> 16 & 0xff] ^ te3[x0 >>> 24]
                                ^ roundKeys[round + 1];
                        int y2 = te0[x2 & 0xff] ^ te1[x3 >> 8 & 0xff] ^ te2[x0 >> 16 & 0xff] ^ te3[x1 >>> 24]
                                ^ roundKeys[round + 2];
                        int y3 = te0[x3 & 0xff] ^ te1[x0 >> 8 & 0xff] ^ te2[x1 >> 16 & 0xff] ^ te3[x2 >>> 24]
                                ^ roundKeys[round + 3];
                        round += 4;
                        x0 = te0[y0 & 0xff] ^ te1[y1 >> 8 & 0xff] ^ te2[y2 >> 16 & 0xff] ^ te3[y3 >>> 24]
                                ^ roundKeys[round];
                        x1 = te0[y1 & 0xff] ^ te1[y2 >> 8 & 0xff] ^ te2[y3 >> 16 & 0xff] ^ te3[y0 >>> 24]
                                ^ roundKeys[round + 1];
                        x2 = te0[y2 & 0xff] ^ te1[y3 >> 8 & 0xff] ^ te2[y0 >> 16 & 0xff] ^ te3[y1 >>> 24]
                                ^ roundKeys[round + 2];
                        x3 = te0[y3 & 0xff] ^ te1[y0 >> 8 & 0xff] ^ te2[y1 >> 16 & 0xff] ^ te3[y2 >>> 24]
                                ^ roundKeys[round + 3];
                        round += 4;
                    }
                    int y0 = te0[x0 & 0xff] ^ te1[x1 >> 8 & 0xff] ^ te2[x2 >> 16 & 0xff] ^ te3[x3 >>> 24]
                            ^ roundKeys[round];
                    int y1 = te0[x1 & 0xff] ^ te1[x2 >> 8 & 0xff] ^ te2[x3 >> 16 & 0xff] ^ te3[x0 >>> 24]
                            ^ roundKeys[round + 1];
                    int y2 = te0[x2 & 0xff] ^ te1[x3 >> 8 & 0xff] ^ te2[x0 >> 16 & 0xff] ^ te3[x1 >>> 24]
                            ^ roundKeys[round + 2];
                    int y3 = te0[x3 & 0xff] ^ te1[x0 >> 8 & 0xff] ^ te2[x1 >> 16 & 0xff] ^ te3[x2 >>> 24]
                            ^ roundKeys[round + 3];
                    round += 4;
                    // last round uses the plain S-box
                    s0 = sBox[y0 & 0xff] & 0xff ^ (sBox[y1 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[y2 >> 16 & 0xff] & 0xff) << 16 ^ sBox[y3 >>> 24] << 24 ^ roundKeys[round];
                    s1 = sBox[y1 & 0xff] & 0xff ^ (sBox[y2 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[y3 >> 16 & 0xff] & 0xff) << 16 ^ sBox[y0 >>> 24] << 24 ^ roundKeys[round + 1];
                    s2 = sBox[y2 & 0xff] & 0xff ^ (sBox[y3 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[y0 >> 16 & 0xff] & 0xff) << 16 ^ sBox[y1 >>> 24] << 24 ^ roundKeys[round + 2];
                    s3 = sBox[y3 & 0xff] & 0xff ^ (sBox[y0 >> 8 & 0xff] & 0xff) << 8
                            ^ (sBox[y1 >> 16 & 0xff] & 0xff) << 16 ^ sBox[y2 >>> 24] << 24 ^ roundKeys[round + 3];
                }
                // Each state word supplies two characters, the high 16 bits for the even slot and
                // the low 16 bits for the odd slot. For example, i = 3 uses the low half of s1.
                // The char cast or compound ^= keeps only the low 16 bits, so sign bits from >>
                // are dropped.
                switch (i % 8) {
                    case 0:
                        chars[i] = (char) (s0 >> 16 ^ chars[i]);
                        break;
                    case 1:
                        chars[i] ^= s0;
                        break;
                    case 2:
                        chars[i] = (char) (s1 >> 16 ^ chars[i]);
                        break;
                    case 3:
                        chars[i] ^= s1;
                        break;
                    case 4:
                        chars[i] = (char) (s2 >> 16 ^ chars[i]);
                        break;
                    case 5:
                        chars[i] = (char) (s2 ^ chars[i]);
                        break;
                    case 6:
                        chars[i] = (char) (s3 >> 16 ^ chars[i]);
                        break;
                    case 7:
                        chars[i] = (char) (s3 ^ chars[i]);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
        return new String(chars);
    }

    private static final void getStatus31848() {
        int[] pow = new int[256];
        byte[] sBox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rCon = new int[30];
        int power = 1;
        for (int i = 0; i < 256; i++) {
            pow[i] = power;
            // Multiplies by 3 in the byte field: power ^ (power << 1), with 283 clearing bit 8 on
            // overflow. Starting from 1 this gives 3, 5, 15, and so on, and the value always stays
            // below 256.
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        sBox[0] = 99;
        try {
            // pow[255 - i] is the inverse of pow[i] because the generator repeats every 255 steps.
            // Doubling x into 16 bits makes the right shifts act as byte rotations, and the XOR
            // with 0x63 is the affine constant. Zero has no inverse, which is why sBox[0] is set
            // separately.
            for (int i = 0; i < 255; i++) {
                int inverse = pow[255 - i];
                int x = inverse | inverse << 8;
                sBox[pow[i]] = (byte) (x ^ (x >> 4 ^ x >> 5 ^ x >> 6 ^ x >> 7) ^ 0x63);
            }
            for (int i = 0; i < 256; i++) {
                int s = sBox[i] & 0xff;
                // s2 is 2·s in the field, so t packs (2s, s, s, 3s) from the low byte to the high
                // byte; te1, te2 and te3 are t rotated left by 8, 16 and 24 bits.
                int s2 = s << 1 ^ (s >>> 7) * 283;
                int t = s2 ^ ((s ^ s2) << 24 ^ s << 16 ^ s << 8);
                te0[i] = t;
                te1[i] = t << 8 | t >>> 24;
                te2[i] = t << 16 | t >>> 16;
                te3[i] = t >>> 8 | t << 24;
            }
            int rc = 1;
            // Round constants double each step: 1, 2, 4 up to 128, then 128·2 = 256 ^ 283 = 27.
            // Only the first 10 are read, by words 4 through 40.
            for (int i = 0; i < 30; i++) {
                rCon[i] = rc;
                rc = (rc >>> 7) * 283 ^ rc << 1;
            }
        } catch (Exception e) {
        }
        byte[] key = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] roundKeys = new int[44];
        try {
            // Packs the 16 key bytes little-endian into the first four words; the index (dst >> 2)
            // * 4 + (dst & 3) is just dst.
            for (int src = 0, dst = 0; src < 16; src += 4, dst++) {
                roundKeys[(dst >> 2) * 4 + (dst & 3)] = key[src] & 0xff | (key[src + 1] & 0xff) << 8
                        | (key[src + 2] & 0xff) << 16 | key[src + 3] << 24;
            }
        } catch (Exception e) {
        }
        try {
            for (int i = 4; i < 44; i++) {
                int prev = i - 1;
                int temp = roundKeys[(prev >> 2) * 4 + (prev & 3)];
                // Every fourth word gets the rotate, substitute and round-constant step. With
                // little-endian words, rotating right by 8 moves byte 0 to the top, which is the
                // one-byte word rotation.
                if (i % 4 == 0) {
                    temp = substituteWord(sBox, rotateRight(temp, 8)) ^ rCon[i / 4 - 1];
                }
                int back = i - 4;
                roundKeys[(i >> 2) * 4 + (i & 3)] = roundKeys[(back >> 2) * 4 + (back & 3)] ^ temp;
            }
        } catch (Exception e) {
        }
        Object[] tables = new Object[8];
        tables[0] = sBox;
        tables[1] = te0;
        tables[2] = te1;
        tables[3] = te2;
        tables[4] = te3;
        tables[5] = roundKeys;
        tables[6] = new int[]{0, 0, 0, 0};
        cipherTables = tables;
        // This must run after cipherTables is assigned, because findCallerIndex writes slot 7 of it.
        findCallerIndex();
    }

    /**
     * Walks the current stack from index 1 and stores in slot 7 the index of the first frame whose
     * class-plus-method hash equals the fixed value. getError hashes the same string at that
     * index, so the index must be counted on the same kind of stack that getError sees.
     */
    private static final void findCallerIndex() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            int length = stack.length;
            for (int i = 1; i < length; i++) {
                StringBuilder caller = new StringBuilder();
                try {
                    caller.append(stack[i].getClassName());
                    caller.append(stack[i].getMethodName());
                } catch (Exception e) {
                    cipherTables[7] = 4;
                }
                if (caller.toString().hashCode() == 406863792) {
                    cipherTables[7] = i;
                    return;
                }
            }
            return;
        } catch (Exception e) {
        }
        // Reached only when an exception escapes the scan; slot 7 then falls back to frame 3.
        cipherTables[7] = 3;
    }

    /**
     * x << -n shifts left by 32 - n, because Java uses only the low five bits of a shift count.
     * With n = 8, 0x11223344 becomes 0x44112233.
     */
    private static final int rotateRight(int x, int n) {
        return x << -n | x >>> n;
    }
}
