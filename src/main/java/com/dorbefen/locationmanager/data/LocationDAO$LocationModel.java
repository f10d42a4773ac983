/*
 * Decodes strings by XOR with a keystream from AES-128 run in output-feedback fashion. unlock
 * builds the cipher tables and key schedule once through initialize, then XORs each char of its
 * input with 16 bits of the current keystream block. The starting block is a fixed four-word
 * vector XORed with the hash of the class and method name at a stored stack index, so the result
 * depends on where unlock is called from. All tables, the schedule, the vector and that index
 * share the static cipherState array, which is filled lazily. Since the step is an XOR, the same
 * call both encodes and decodes.
 */
package com.dorbefen.locationmanager.data;

public class LocationDAO$LocationModel {
    /**
     * Holds, in order, the S-box, the four T-tables, the 44-word key schedule, the starting vector
     * and the boxed stack-frame index; it stays null until the first unlock.
     */
    private static Object[] cipherState;

    /**
     * Applies the S-box to each byte of a little-endian word, as the key schedule's SubWord step
     * needs; every index is masked to 0..255, so with a 256-entry table the first return is the
     * one taken.
     */
    private static final int subWord(byte[] sBox, int value) {
        int result = sBox[14] << 16;
        try {
            return (sBox[value & 0xFF] & 0xFF) | ((sBox[(value >> 8) & 0xFF] & 0xFF) << 8)
                    | ((sBox[(value >> 16) & 0xFF] & 0xFF) << 16)
                    | (sBox[(value >> 24) & 0xFF] << 24);
        } catch (Exception e) {
            // falls back to the value below
        }
        try {
            result = sBox[value & 0x7F] >> 8;
        } catch (Exception e) {
            // keep the initial fallback
        }
        return result;
    }

    /**
     * Java masks int shift counts to five bits, so a shift by -bits equals a shift by 32 - bits;
     * with bits 8 this rotates right by one byte, which on a little-endian word acts like AES
     * RotWord.
     */
    private static final int rotateRight(int value, int bits) {
        return (value << -bits) | (value >>> bits);
    }

    private static final void initialize() {
        // Fills powTable[i] with 3 to the power i in GF(2^8): each step computes x ^ 2x, and 283
        // (0x11B) clears bit 8 when doubling overflows, giving 1, 3, 5, 15, 17 and so on.
        int[] powTable = new int[256];
        byte[] sBox = new byte[256];
        int[] t0 = new int[256];
        int[] t1 = new int[256];
        int[] t2 = new int[256];
        int[] t3 = new int[256];
        int[] rcon = new int[30];
        int x = 1;
        int i = 0;
        while (i < 256) {
            powTable[i] = x;
            int xh = (x >>> 7) * 283;
            x ^= x << 1 ^ xh;
            i += 1;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set directly to the affine
        // constant 0x63.
        sBox[0] = 99;
        try {
            int j = 0;
            i = 255;
            // powTable[255-j] is the inverse of powTable[j] because 3^255 is 1, so each pass
            // stores the affine transform of an inverse; copying the byte into bits 8..15 makes
            // the right shifts by 4..7 act as left rotates of the low byte, and the byte cast
            // drops the rest. For j 0, entry 1 becomes 0x7C.
            while (j < 255) {
                int pi = powTable[i];
                int expanded = pi | (pi << 8);
                int sboxValue = expanded ^ (expanded >> 4)
                    ^ (expanded >> 5) ^ (expanded >> 6)
                    ^ (expanded >> 7) ^ 99;
                sBox[powTable[j]] = (byte) sboxValue;
                i -= 1;
                j += 1;
            }

            j = 0;
            while (j < 256) {
                int value = sBox[j] & 0xFF;
                // doubled is 2·s in GF(2^8); packed holds the bytes 2s, s, s, 3s from low to high,
                // one MixColumns column of an S-box output, and t1..t3 are that word rotated left
                // by 8, 16 and 24 bits so a round needs one lookup per byte.
                int doubled = (value << 1) ^ ((value >>> 7) * 283);
                int packed = ((value << 8) ^ (value << 16) ^ (value ^ doubled) << 24) ^ doubled;
                t0[j] = packed;
                t1[j] = (packed << 8) | (packed >>> 24);
                t2[j] = (packed << 16) | (packed >>> 16);
                t3[j] = (packed << 24) | (packed >>> 8);
                j += 1;
            }

            x = 1;
            j = 0;
            // Round constants are successive powers of 2 in GF(2^8): 1, 2, 4 up to 0x80, then
            // 0x1B; the key schedule reads only the first ten.
            while (j < 30) {
                rcon[j] = x;
                x = (x << 1) ^ ((x >>> 7) * 283);
                j += 1;
            }
        } catch (Exception e) {
            // continue with the tables filled so far
        }

        // Changing any of these fixed key bytes changes the output for every input already
        // encoded.
        byte[] keyBytes = new byte[16];
        keyBytes[0] = -29;
        keyBytes[1] = -23;
        keyBytes[2] = -66;
        keyBytes[3] = 89;
        keyBytes[4] = 40;
        keyBytes[5] = 51;
        keyBytes[6] = 124;
        keyBytes[7] = -98;
        final int s8 = 115;
        keyBytes[8] = (byte) s8;
        keyBytes[9] = -113;
        keyBytes[10] = -117;
        keyBytes[11] = -91;
        keyBytes[12] = 44;
        keyBytes[13] = 45;
        keyBytes[14] = 104;
        keyBytes[15] = 97;

        // The first loop packs each 4 key bytes little-endian into one word; its index expression
        // reduces to k itself, so words 0..3 hold the key.
        int[] keySchedule = new int[44];
        try {
            i = 0;
            int k = 0;
            while (i < 16) {
                int kw = ((k >> 2) * 4) + (k & 3);
                keySchedule[kw] = (keyBytes[i] & 0xFF)
                    | ((keyBytes[i + 1] & 0xFF) << 8)
                    | ((keyBytes[i + 2] & 0xFF) << 16)
                    | (keyBytes[i + 3] << 24);
                i += 4;
                k += 1;
            }

            i = 4;
            // Expands to 44 words, 11 round keys; every fourth word passes through RotWord,
            // SubWord and a round constant, e.g. word 4 is word 0 XOR SubWord(RotWord(word 3)) XOR
            // rcon[0].
            while (i < 44) {
                int temp = keySchedule[((i - 1) >> 2) * 4 + ((i - 1) & 3)];
                if (i % 4 == 0) {
                    temp = subWord(sBox, rotateRight(temp, 8)) ^ rcon[(i / 4) - 1];
                }
                keySchedule[(i >> 2) * 4 + (i & 3)] = keySchedule[((i - 4) >> 2) * 4 + ((i - 4) & 3)] ^ temp;
                i += 1;
            }
        } catch (Exception e) {
            // continue with the schedule filled so far
        }

        // Slot 7 starts null and only locateCaller sets it.
        cipherState = new Object[]{
            sBox,
            t0,
            t1,
            t2,
            t3,
            keySchedule,
            new int[]{975261302, 309679995, -583035658, 507270359},
            null
        };
        // locateCaller runs inside initialize, reached from unlock, so its stack holds initialize
        // and locateCaller frames that unlock's own trace lacks; adding or removing a call level
        // here shifts what the stored index points to inside unlock.
        locateCaller();
    }

    // Stores the stack frame index whose class and method name identify the caller used to seed decryption.
    private static final void locateCaller() {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            int traceLength = trace.length;
            // Each frame's class and method names are joined and the string's hashCode compared
            // with a fixed value; the first match ends the search.
            int i = 1;
            while (i < traceLength) {
                StringBuilder key = new StringBuilder();
                try {
                    key.append(trace[i].getClassName());
                    key.append(trace[i].getMethodName());
                } catch (Exception e) {
                    // A failure building the name sets index 4, but the loop goes on, so a later
                    // match still overwrites it.
                    cipherState[7] = 4;
                }
                String candidate = key.toString();
                if (candidate.hashCode() == -585947541) {
                    cipherState[7] = i;
                    return;
                }
                i += 1;
            }
        } catch (Exception e) {
            // Any failure of the whole scan sets index 3.
            cipherState[7] = 3;
        }
    }

    static final String unlock(String input) {
        if (cipherState == null) {
            initialize();
        }

        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The index is fixed after the first call; each later call reads that position in its own
        // stack, so the seed, and thus the output, depend on which method calls unlock.
        int frameIndex = (Integer) cipherState[7];
        int secretSeed = (trace[frameIndex].getClassName() + trace[frameIndex].getMethodName()).hashCode();
        int[] iv = (int[]) cipherState[6];
        int block0 = iv[0] ^ secretSeed;
        int block1 = iv[1] ^ secretSeed;
        int block2 = iv[2] ^ secretSeed;
        int block3 = secretSeed ^ iv[3];

        int[] schedule = (int[]) cipherState[5];
        int[] t0 = (int[]) cipherState[1];
        int[] t1 = (int[]) cipherState[2];
        int[] t2 = (int[]) cipherState[3];
        int[] t3 = (int[]) cipherState[4];
        byte[] sBox = (byte[]) cipherState[0];

        // The input is decoded in place in its char array; an empty string skips the loop and
        // comes back empty.
        char[] chars = input.toCharArray();
        try {
            int i = 0;
            while (i < chars.length) {
                // i % 8 is 0 at i 0, so even the first chars use an encrypted block, never the raw
                // seeded vector.
                if (i % 8 == 0) {
                    // Every 8 chars the keystream block is replaced by its own encryption.
                    int s0 = block0 ^ schedule[0];
                    int s1 = block1 ^ schedule[1];
                    int s2 = block2 ^ schedule[2];
                    int s3 = block3 ^ schedule[3];
                    // The first AddRoundKey used schedule[0..3]; each pass does two full rounds
                    // with 8 schedule words, so four passes cover rounds 1 to 8 and leave key at
                    // 36.
                    int key = 4;
                    while (key < 36) {
                        int a0 = t0[s0 & 0xFF]
                            ^ t1[(s1 >> 8) & 0xFF]
                            ^ t2[(s2 >> 16) & 0xFF]
                            ^ t3[s3 >>> 24]
                            ^ schedule[key];
                        int a1 = t0[s1 & 0xFF]
                            ^ t1[(s2 >> 8) & 0xFF]
                            ^ t2[(s3 >> 16) & 0xFF]
                            ^ t3[s0 >>> 24]
                            ^ schedule[key + 1];
                        int a2 = t0[s2 & 0xFF]
                            ^ t1[(s3 >> 8) & 0xFF]
                            ^ t2[(s0 >> 16) & 0xFF]
                            ^ t3[s1 >>> 24]
                            ^ schedule[key + 2];
                        int a3 = t0[s3 & 0xFF]
                            ^ t1[(s0 >> 8) & 0xFF]
                            ^ t2[(s1 >> 16) & 0xFF]
                            ^ t3[s2 >>> 24]
                            ^ schedule[key + 3];
                        s0 = t0[a0 & 0xFF]
                            ^ t1[(a1 >> 8) & 0xFF]
                            ^ t2[(a2 >> 16) & 0xFF]
                            ^ t3[a3 >>> 24]
                            ^ schedule[key + 4];
                        s1 = t0[a1 & 0xFF]
                            ^ t1[(a2 >> 8) & 0xFF]
                            ^ t2[(a3 >> 16) & 0xFF]
                            ^ t3[a0 >>> 24]
                            ^ schedule[key + 5];
                        s2 = t0[a2 & 0xFF]
                            ^ t1[(a3 >> 8) & 0xFF]
                            ^ t2[(a0 >> 16) & 0xFF]
                            ^ t3[a1 >>> 24]
                            ^ schedule[key + 6];
                        s3 = t0[a3 & 0xFF]
                            ^ t1[(a0 >> 8) & 0xFF]
                            ^ t2[(a1 >> 16) & 0xFF]
                            ^ t3[a2 >>> 24]
                            ^ schedule[key + 7];
                        key += 8;
                    }

                    // Round 9 uses schedule[36..39]; the final round below uses the plain S-box
                    // without MixColumns and schedule[40..43], making the ten rounds of AES-128.
                    int a0 = t0[s0 & 0xFF]
                        ^ t1[(s1 >> 8) & 0xFF]
                        ^ t2[(s2 >> 16) & 0xFF]
                        ^ t3[s3 >>> 24]
                        ^ schedule[key];
                    int a1 = t0[s1 & 0xFF]
                        ^ t1[(s2 >> 8) & 0xFF]
                        ^ t2[(s3 >> 16) & 0xFF]
                        ^ t3[s0 >>> 24]
                        ^ schedule[key + 1];
                    int a2 = t0[s2 & 0xFF]
                        ^ t1[(s3 >> 8) & 0xFF]
                        ^ t2[(s0 >> 16) & 0xFF]
                        ^ t3[s1 >>> 24]
                        ^ schedule[key + 2];
                    int a3 = t0[s3 & 0xFF]
                        ^ t1[(s0 >> 8) & 0xFF]
                        ^ t2[(s1 >> 16) & 0xFF]
                        ^ t3[s2 >>> 24]
                        ^ schedule[key + 3];
                    block0 = (sBox[a0 & 0xFF] & 0xFF)
                        ^ ((sBox[(a1 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sBox[(a2 >> 16) & 0xFF] & 0xFF) << 16)
                        ^ (sBox[a3 >>> 24] << 24)
                        ^ schedule[key + 4];
                    block1 = (sBox[a1 & 0xFF] & 0xFF)
                        ^ ((sBox[(a2 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sBox[(a3 >> 16) & 0xFF] & 0xFF) << 16)
                        ^ (sBox[a0 >>> 24] << 24)
                        ^ schedule[key + 5];
                    block2 = (sBox[a2 & 0xFF] & 0xFF)
                        ^ ((sBox[(a3 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sBox[(a0 >> 16) & 0xFF] & 0xFF) << 16)
                        ^ (sBox[a1 >>> 24] << 24)
                        ^ schedule[key + 6];
                    block3 = (sBox[a3 & 0xFF] & 0xFF)
                        ^ ((sBox[(a0 >> 8) & 0xFF] & 0xFF) << 8)
                        ^ ((sBox[(a1 >> 16) & 0xFF] & 0xFF) << 16)
                        ^ (sBox[a2 >>> 24] << 24)
                        ^ schedule[key + 7];
                }

                try {
                    // Each 32-bit block word serves two chars, high 16 bits first: i 5 uses the
                    // low half of block2 and i 6 the high half of block3; the char cast keeps only
                    // the low 16 bits of the XOR.
                    switch (i % 8) {
                        case 0:
                            chars[i] = (char) (chars[i] ^ (block0 >> 16));
                            break;
                        case 1:
                            chars[i] = (char) (chars[i] ^ block0);
                            break;
                        case 2:
                            chars[i] = (char) (chars[i] ^ (block1 >> 16));
                            break;
                        case 3:
                            chars[i] = (char) (chars[i] ^ block1);
                            break;
                        case 4:
                            chars[i] = (char) (chars[i] ^ (block2 >> 16));
                            break;
                        case 5:
                            chars[i] = (char) (chars[i] ^ block2);
                            break;
                        case 6:
                            chars[i] = (char) (chars[i] ^ (block3 >> 16));
                            break;
                        case 7:
                            chars[i] = (char) (chars[i] ^ block3);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // leave this character as it is
                }
                i += 1;
            }
        } catch (Exception e) {
            // return what has been decoded so far
        }
        // Builds a new string from the changed array; the input string itself is not modified.
        return new String(chars);
    }
}
