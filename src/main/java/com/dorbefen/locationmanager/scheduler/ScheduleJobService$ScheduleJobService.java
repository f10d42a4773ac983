/*
 * Turns an encoded string back into text by XORing its chars with an AES-128 keystream. On first
 * use, a9729 builds the S-box, four round tables and the expanded key into the shared keyTables
 * array. findCallerIndex then scans the stack and records a frame depth in slot 7. decryptString
 * reads the frame at that depth in its own stack trace and hashes its class and method name into
 * the starting block. It then encrypts that block over and over, taking eight 16-bit keystream
 * values from each result, so the output depends on that frame's names.
 */
package com.dorbefen.locationmanager.scheduler;

/**
 * Holds only static members; keyTables is filled once and then shared by every later call of
 * decryptString.
 */
public class ScheduleJobService$ScheduleJobService {
    // [0] S-box, [1..4] round tables, [5] expanded key, [6] initial block, [7] caller frame index
    private static Object[] keyTables;

    // Builds the AES tables and the expanded 128-bit key
    private static final void a9729() {
        int[] power = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        int x = 1;
        // Powers of the generator 3 in GF(2^8)
        for (int n = 0; n < 256; n++) {
            power[n] = x;
            // Multiplies x by 3 in GF(2^8): x << 1 doubles it, the XOR with 283 (0x11B) clears bit
            // 8 when the top bit was set, and the outer XOR adds x back; the sequence runs 1, 3,
            // 5, 15, 17, 51.
            x ^= x << 1 ^ (x >>> 7) * 283;
        }
        // Zero has no multiplicative inverse and is never visited by the loop below, so its S-box
        // entry is set directly to the affine constant 0x63.
        sbox[0] = 99;
        int tableState = 0;
        while (true) {
            if (tableState == 0) {
                try {
                    // j stops at 254 because 3^255 wraps back to 1, so the 255 iterations reach
                    // each nonzero byte exactly once.
                    for (int j = 0; j < 255; j++) {
                        // power[255 - j] is 3^(-j), the inverse of power[j]; for j = 0 it is
                        // power[255] = 1, the inverse of 1.
                        int inverse = power[255 - j];
                        // Copying the byte into bits 8-15 makes the right shifts by 4, 5, 6 and 7
                        // act as left rotations by 4, 3, 2 and 1 in the low byte, which gives the
                        // AES affine transform once the cast keeps only that byte.
                        int y = inverse | inverse << 8;
                        sbox[power[j]] = (byte) (y ^ (y >> 4 ^ y >> 5 ^ y >> 6 ^ y >> 7) ^ 0x63);
                    }
                    for (int j = 0; j < 256; j++) {
                        int s = sbox[j] & 0xff;
                        // doubled is 2·s in GF(2^8), reduced with 283 in the same way as the power
                        // table.
                        int doubled = s << 1 ^ (s >>> 7) * 283;
                        // Packs the MixColumns column for s with byte 0 lowest: byte 0 = 2s, bytes
                        // 1 and 2 = s, byte 3 = 3s (s ^ doubled); the & ~0 leaves the value
                        // unchanged.
                        int val = (doubled ^ ((s ^ doubled) << 24 ^ s << 16 ^ s << 8)) & ~0;
                        te0[j] = val;
                        // te1, te2 and te3 are te0 rotated left by 8, 16 and 24 bits; a shift
                        // count of -8 uses only its low five bits, so val >>> -8 is val >>> 24.
                        te1[j] = val << 8 | val >>> -8;
                        te2[j] = val << 16 | val >>> -16;
                        te3[j] = val >>> -24 | val << 24;
                    }
                    // rcon[j] is 2^j in GF(2^8): 1, 2, 4 up to 0x80, then 0x1B after reduction;
                    // key expansion reads only rcon[0] to rcon[9].
                    int r = 1;
                    for (int j = 0; j < 30; j++) {
                        rcon[j] = r;
                        r = (r >>> 7) * 283 ^ r << 1;
                    }
                } catch (Exception e) {
                    tableState = 2;
                    continue;
                }
            }
            // Fills the 16 key bytes in two halves; the second half is written on every way out of
            // the first block, including just before a Throwable is rethrown.
            byte[] key = new byte[16];
            int keyState = 0;
            while (true) {
                if (keyState == 0) {
                    keyState++;
                    try {
                        key[0] = 0;
                        key[1] = 0;
                        key[2] = 0;
                        key[3] = 0;
                        key[4] = 0;
                        key[5] = 0;
                        key[6] = 0;
                        key[7] = 0;
                    } catch (Exception e) {
                        continue;
                    } catch (Throwable e) {
                        key[8] = 0;
                        key[9] = 0;
                        key[10] = 0;
                        key[11] = 0;
                        key[12] = 0;
                        key[13] = 0;
                        key[14] = 0;
                        key[15] = 0;
                        throw e;
                    }
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                } else {
                    key[8] = 0;
                    key[9] = 0;
                    key[10] = 0;
                    key[11] = 0;
                    key[12] = 0;
                    key[13] = 0;
                    key[14] = 0;
                    key[15] = 0;
                }
                int[] roundKeys = new int[44];
                int scheduleState = 0;
                schedule: while (scheduleState == 0) {
                    scheduleState += 3;
                    int offset = 0;
                    int word = 0;
                    loadKey: while (true) {
                        int loadState = 0;
                        while (true) {
                            if (loadState == 0) {
                                loadState += 3;
                                if (offset < 16) {
                                    // For word 0 to 3, word >> 2 is 0, so the slot works out to
                                    // word itself.
                                    int slot = (word >> 2) * 4 + word & 3;
                                    try {
                                        // Bytes are packed with key[offset] as the low byte; the
                                        // top byte needs no mask because shifting it left by 24
                                        // pushes its sign extension out of the int.
                                        int low = key[offset] & 0xff;
                                        roundKeys[slot] = (key[offset + 1] & 0xff) << 8 | low | (key[offset + 2] & 0xff) << 16
                                                | key[offset + 3] << 24;
                                        offset += 4;
                                        word++;
                                        // The break leaves only the innermost loop, so loadKey
                                        // restarts with a fresh loadState and loads the next word;
                                        // once offset reaches 16, control falls through to the
                                        // expansion.
                                        break;
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                            // Key expansion for the remaining 40 words
                            int n = 4;
                            while (n < 44) {
                                int previous = n - 1;
                                // The slot formula (i >> 2) * 4 + (i & 3) equals i, so the 44
                                // words lie in plain order.
                                int previousSlot = (previous >> 2) * 4 + (previous & 3);
                                try {
                                    int temp = roundKeys[previousSlot];
                                    // Every fourth word (n = 4, 8, up to 40) uses
                                    // SubWord(RotWord(previous)) ^ rcon, and rotating right by 8
                                    // is RotWord for this byte order; for example w4 = w0 ^
                                    // SubWord(RotWord(w3)) ^ 1, while w5 = w1 ^ w4.
                                    if (n % 4 == 0) {
                                        temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[n / 4 - 1];
                                    }
                                    int back = n - 4;
                                    roundKeys[(n >> 2) * 4 + (n & 3)] = roundKeys[(back >> 2) * 4 + (back & 3)] ^ temp;
                                    n++;
                                } catch (Exception e) {
                                    continue schedule;
                                }
                            }
                            break loadKey;
                        }
                    }
                    break;
                }
                // Slot 7 is left empty here; findCallerIndex fills it.
                Object[] tables = new Object[8];
                tables[0] = sbox;
                tables[1] = te0;
                tables[2] = te1;
                tables[3] = te2;
                tables[4] = te3;
                tables[5] = roundKeys;
                tables[6] = new int[]{0, 0, 0, 0};
                // keyTables has to be assigned before findCallerIndex runs, because that method
                // writes slot 7 of this same array.
                keyTables = tables;
                findCallerIndex();
                return;
            }
        }
    }

    // Decrypts with an AES keystream seeded by the calling class and method name
    static final String decryptString(String input) {
        // The first call builds all tables, and later calls reuse them unchanged.
        if (keyTables == null) {
            a9729();
        }
        // The stored depth is applied to this method's own stack trace, and the String hash of
        // that frame's class name plus method name is XORed into all four words of the starting
        // block.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        int callerHash = (stackTrace[((Integer) keyTables[7]).intValue()].getClassName()
                + stackTrace[((Integer) keyTables[7]).intValue()].getMethodName()).hashCode();
        int[] iv = (int[]) keyTables[6];
        int stream0 = iv[0] ^ callerHash;
        int stream1 = iv[1] ^ callerHash;
        int stream2 = iv[2] ^ callerHash;
        int stream3 = callerHash ^ iv[3];
        int[] roundKeys = (int[]) keyTables[5];
        int[] te0 = (int[]) keyTables[1];
        int[] te1 = (int[]) keyTables[2];
        int[] te2 = (int[]) keyTables[3];
        int[] te3 = (int[]) keyTables[4];
        byte[] sbox = (byte[]) keyTables[0];
        // Works on a fresh char array, so input itself is not modified; an empty string makes the
        // loop exit at once and returns an empty string.
        char[] chars = input.toCharArray();
        int done = 0;
        decrypt: while (done == 0) {
            setup: {
                int pos;
                int length;
                try {
                    length = chars.length;
                    pos = 0;
                } catch (Exception e) {
                    break setup;
                }
                while (true) {
                    if (pos >= length) {
                        break decrypt;
                    }
                    nextBlock: {
                        int round;
                        int s0;
                        int s1;
                        int s2;
                        int s3;
                        try {
                            // A new keystream block every 8 chars
                            if (pos % 8 != 0) {
                                break nextBlock;
                            }
                            // Words 0 to 3 form the initial AddRoundKey; round then points at the
                            // next round key.
                            s0 = stream0 ^ roundKeys[0];
                            s1 = stream1 ^ roundKeys[1];
                            s2 = stream2 ^ roundKeys[2];
                            int firstKey3 = roundKeys[3];
                            round = 4;
                            s3 = stream3 ^ firstKey3;
                        } catch (Exception e) {
                            break;
                        }
                        while (true) {
                            roundFailed: {
                                finalRoundFailed: {
                                    // Each pass does two full rounds and adds 8 to round, so
                                    // passes start at 4, 12, 20 and 28; eight rounds run before
                                    // round reaches 36, and the last two are done below.
                                    if (round < 36) {
                                        int low0 = s0 & 0xff;
                                        int t0;
                                        int t1;
                                        int partial2;
                                        int index2;
                                        try {
                                            // Each new word takes byte 0 from one state word, byte
                                            // 1 from the next, and so on through te0 to te3, which
                                            // merges SubBytes, ShiftRows and MixColumns into four
                                            // lookups and an XOR with the round key.
                                            t0 = te0[low0] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff]
                                                    ^ te3[s3 >>> 24] ^ roundKeys[round];
                                            t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff]
                                                    ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                                            partial2 = te0[s2 & 0xff];
                                            index2 = s3 >> 8 & 0xff;
                                        } catch (Exception e) {
                                            break roundFailed;
                                        }
                                        try {
                                            int t2 = partial2 ^ te1[index2] ^ te2[s0 >> 16 & 0xff] ^ te3[s1 >>> 24]
                                                    ^ roundKeys[round + 2];
                                            int partial3 = te0[s3 & 0xff];
                                            int t3 = te1[s0 >> 8 & 0xff] ^ partial3 ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                                    ^ roundKeys[round + 3];
                                            round += 4;
                                            s0 = te0[t0 & 0xff] ^ te1[t1 >> 8 & 0xff] ^ te2[t2 >> 16 & 0xff]
                                                    ^ te3[t3 >>> 24] ^ roundKeys[round];
                                            s1 = te0[t1 & 0xff] ^ te1[t2 >> 8 & 0xff] ^ te2[t3 >> 16 & 0xff]
                                                    ^ te3[t0 >>> 24] ^ roundKeys[round + 1];
                                            s2 = te0[t2 & 0xff] ^ te1[t3 >> 8 & 0xff] ^ te2[t0 >> 16 & 0xff]
                                                    ^ te3[t1 >>> 24] ^ roundKeys[round + 2];
                                            int partial = te0[t3 & 0xff];
                                            int mixed = te1[t0 >> 8 & 0xff] ^ partial ^ te2[t1 >> 16 & 0xff]
                                                    ^ te3[t2 >>> 24];
                                            int lastKey = roundKeys[round + 3];
                                            round += 4;
                                            s3 = mixed ^ lastKey;
                                            // The continue re-tests round < 36 with the new state.
                                            continue;
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        // Final round through the S-box
                                        int low0 = s0 & 0xff;
                                        int t0;
                                        int t1;
                                        int t2;
                                        int t3;
                                        int index2;
                                        try {
                                            // The ninth round still uses the full tables with
                                            // words 36 to 39, and the tenth uses the S-box alone,
                                            // with no MixColumns, with words 40 to 43.
                                            t0 = te0[low0] ^ te1[s1 >> 8 & 0xff] ^ te2[s2 >> 16 & 0xff]
                                                    ^ te3[s3 >>> 24] ^ roundKeys[round];
                                            t1 = te0[s1 & 0xff] ^ te1[s2 >> 8 & 0xff] ^ te2[s3 >> 16 & 0xff]
                                                    ^ te3[s0 >>> 24] ^ roundKeys[round + 1];
                                            t2 = te0[s2 & 0xff] ^ te1[s3 >> 8 & 0xff] ^ te2[s0 >> 16 & 0xff]
                                                    ^ te3[s1 >>> 24] ^ roundKeys[round + 2];
                                            int partial3 = te0[s3 & 0xff];
                                            t3 = te1[s0 >> 8 & 0xff] ^ partial3 ^ te2[s1 >> 16 & 0xff] ^ te3[s2 >>> 24]
                                                    ^ roundKeys[round + 3];
                                            round += 4;
                                            // The result replaces stream0 to stream3, so the next
                                            // block encrypts this block's output, chaining blocks
                                            // in output-feedback style; the unmasked << 24 terms
                                            // lose their sign bits in the shift.
                                            stream0 = sbox[t0 & 0xff] & 0xff ^ (sbox[t1 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[t2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t3 >>> 24] << 24
                                                    ^ roundKeys[round + 0];
                                            stream1 = sbox[t1 & 0xff] & 0xff ^ (sbox[t2 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[t3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t0 >>> 24] << 24
                                                    ^ roundKeys[round + 1];
                                            index2 = t2 & 0xff;
                                        } catch (Exception e) {
                                            break finalRoundFailed;
                                        }
                                        try {
                                            stream2 = sbox[index2] & 0xff ^ (sbox[t3 >> 8 & 0xff] & 0xff) << 8
                                                    ^ (sbox[t0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t1 >>> 24] << 24
                                                    ^ roundKeys[round + 2];
                                            int low3 = sbox[t3 & 0xff] & 0xff;
                                            stream3 = (sbox[t0 >> 8 & 0xff] & 0xff) << 8 ^ low3
                                                    ^ (sbox[t1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[t2 >>> 24] << 24
                                                    ^ roundKeys[round + 3];
                                            // This break leaves the round loop so the current char
                                            // can be XORed with the new block.
                                            break;
                                        } catch (Exception e) {}
                                    }
                                }
                            }
                            // Reached only when a lookup throws; the outer loop then stops and the
                            // chars processed so far are returned.
                            done = 1;
                            continue decrypt;
                        }
                    }
                    // Each char takes 16 bits of the keystream block
                    int xorState = 0;
                    while (xorState == 0) {
                        try {
                            // Even positions take the high 16 bits of a word and odd positions the
                            // low 16; both the char cast and the compound ^= keep only the low 16
                            // bits, so for example pos 9 uses the low half of stream0.
                            switch (pos % 8) {
                                case 0:
                                    chars[pos] = (char) (stream0 >> 16 ^ chars[pos]);
                                    break;
                                case 1:
                                    chars[pos] ^= stream0;
                                    break;
                                case 2:
                                    chars[pos] = (char) (stream1 >> 16 ^ chars[pos]);
                                    break;
                                case 3:
                                    chars[pos] ^= stream1;
                                    break;
                                case 4:
                                    chars[pos] = (char) (stream2 >> 16 ^ chars[pos]);
                                    break;
                                case 5:
                                    chars[pos] = (char) (stream2 ^ chars[pos]);
                                    break;
                                case 6:
                                    chars[pos] = (char) (stream3 >> 16 ^ chars[pos]);
                                    break;
                                case 7:
                                    chars[pos] = (char) (stream3 ^ chars[pos]);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            xorState = 3;
                            continue;
                        }
                        break;
                    }
                    pos++;
                }
            }
            done = 1;
        }
        return new String(chars);
    }

    // Locates a stack frame by the hash of its class and method name and stores its index
    private static final void findCallerIndex() {
        int state = 0;
        // Starts at index 1, past the getStackTrace frame, and stops at the first frame whose
        // class name plus method name hashes to the constant.
        while (state == 0) {
            try {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                int length = stackTrace.length;
                for (int index = 1; index < length; index++) {
                    StringBuilder builder = new StringBuilder();
                    int appendState = 0;
                    try {
                        while (true) {
                            if (appendState != 0) {
                                // If appending a name throws, slot 7 is set to 4, but the finally
                                // check below still runs on whatever was appended and can override
                                // it with the current index.
                                keyTables[7] = 4;
                                break;
                            }
                            try {
                                builder = builder.append(stackTrace[index].getClassName());
                                builder = builder.append(stackTrace[index].getMethodName());
                                break;
                            } catch (Exception e) {
                                appendState = 2;
                            }
                        }
                    } finally {
                        // Only String.hashCode is compared, so any name pair with the same hash
                        // also matches.
                        if (builder.toString().hashCode() == -1240321763) {
                            keyTables[7] = index;
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                state = 2;
                continue;
            }
            return;
        }
        // Reached only when the scan throws; slot 7 then gets a fixed depth.
        keyTables[7] = 3;
    }

    private static final int rotateRight(int word, int bits) {
        // A negative shift count is taken mod 32, so word << -bits equals word << (32 - bits); for
        // bits = 8 the low byte moves to the top.
        return word << -bits | word >>> bits;
    }

    // Applies the S-box to each byte of the word
    private static final int substituteWord(byte[] sbox, int word) {
        // fallback is used only if a lookup in the first loop throws; with a 256-entry table,
        // every index masked to 0 to 255 is in range, so the first loop returns.
        int fallback = sbox[14] << 16;
        int secondState = 0;
        int firstState = 0;
        while (firstState == 0) {
            firstState = 3;
            int low = word & 0xff;
            int lowBytes;
            byte high;
            try {
                // high stays a signed byte; shifting it left by 24 discards the sign bits, so it
                // needs no mask.
                lowBytes = sbox[low] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16;
                high = sbox[word >> 24 & 0xff];
            } catch (Exception e) {
                continue;
            }
            return lowBytes | high << 24;
        }
        while (secondState == 0) {
            secondState = 2;
            int masked = word & 0x7f;
            try {
                fallback = sbox[masked] >> 8;
            } catch (Exception e) {
                continue;
            }
            break;
        }
        return fallback;
    }
}
