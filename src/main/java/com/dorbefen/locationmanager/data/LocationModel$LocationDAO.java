/*
 * Turns an encoded string back into text by XORing its characters with an AES-128 keystream. On
 * first use count9328 builds the S-box, four combined round tables and the expanded key into the
 * shared keys array, and findCallerIndex then records which stack depth to read. unlock hashes the
 * class and method name found at that depth to form the first input block, encrypts blocks in a
 * chain and XORs each 16-bit char with half of a keystream word. Because XOR undoes itself, the
 * same call both encodes and decodes.
 */
package com.dorbefen.locationmanager.data;

public class LocationModel$LocationDAO {
    // [0] S-box, [1..4] round tables, [5] round keys, [6] start block, [7] index of the caller's stack frame
    private static Object[] keys;

    // Builds the AES-128 tables and round keys; this method's name is part of what findCallerIndex matches.
    private static final void count9328() {
        int[] alog3 = new int[256];
        byte[] sbox = new byte[256];
        int[] Te0 = new int[256];
        int[] Te1 = new int[256];
        int[] Te2 = new int[256];
        int[] Te3 = new int[256];
        int[] rcon = new int[30];
        int x = 1;
        for (int i = 0; i < 256; i++) {
            alog3[i] = x;
            // Each step XORs x with x doubled, reducing by 0x11b when bit 7 was set, which
            // multiplies by 3 in GF(2^8), so alog3[i] is 3 to the power i.
            x ^= x << 1 ^ (x >>> 7) * 0x11b;
        }
        // Zero has no inverse, so its entry is set directly; the loop below fills the other 255.
        sbox[0] = 99;
        for (int i = 0; i < 255; i++) {
            // alog3[255 - i] is the multiplicative inverse of alog3[i]; copying it into the upper
            // byte of z lets the right shifts act as 8-bit rotations for the affine step.
            int z = alog3[255 - i];
            z = z | z << 8;
            sbox[alog3[i]] = (byte) (z ^ (z >> 4 ^ z >> 5 ^ z >> 6 ^ z >> 7) ^ 0x63);
        }
        for (int i = 0; i < 256; i++) {
            int s = sbox[i] & 0xff;
            // s2 is s times 2 in the field, and s ^ s2 below is s times 3.
            int s2 = s << 1 ^ (s >>> 7) * 0x11b;
            // Packs the column (2s, s, s, 3s) from lowest to highest byte; Te1 to Te3 are this
            // word rotated, so one lookup per byte covers SubBytes, ShiftRows and MixColumns.
            int v = s2 ^ ((s ^ s2) << 24 ^ s << 16 ^ s << 8);
            Te0[i] = v;
            Te1[i] = (v << 8) | (v >>> 24);
            Te2[i] = (v << 16) | (v >>> 16);
            Te3[i] = (v << 24) | (v >>> 8);
        }
        x = 1;
        // Only rcon[0] to rcon[9] are read by the key expansion below.
        for (int i = 0; i < 30; i++) {
            rcon[i] = x;
            x = x << 1 ^ (x >>> 7) * 0x11b;
        }
        // 128-bit key (placeholder)
        byte[] key = {
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0
        };
        // 44 words give 11 round keys of 4 words for the 10 rounds of AES-128.
        int[] rkeys = new int[44];
        for (int i = 0; i < 4; i++) {
            // Key bytes are packed little-endian, the byte order the tables use.
            rkeys[i] = key[4 * i] & 0xff | (key[4 * i + 1] & 0xff) << 8 | (key[4 * i + 2] & 0xff) << 16 | key[4 * i + 3] << 24;
        }
        for (int i = 4; i < 44; i++) {
            int t = rkeys[i - 1];
            if (i % 4 == 0) {
                // With little-endian words, rotating right by 8 is RotWord; every fourth word also
                // gets SubWord and the round constant.
                t = substituteWord(sbox, rotateRight(t, 8)) ^ rcon[i / 4 - 1];
            }
            rkeys[i] = rkeys[i - 4] ^ t;
        }
        Object[] tables = new Object[8];
        tables[0] = sbox;
        tables[1] = Te0;
        tables[2] = Te1;
        tables[3] = Te2;
        tables[4] = Te3;
        tables[5] = rkeys;
        // Start block, XORed with the caller hash in unlock.
        tables[6] = new int[] {0, 0, 0, 0};
        keys = tables;
        // Must run after keys is assigned, since it writes keys[7].
        findCallerIndex();
    }

    private static final int rotateRight(int x, int n) {
        return x << 32 - n | x >>> n;
    }
    private static final int substituteWord(byte[] sbox, int x) {
        return sbox[x & 0xff] & 0xff | (sbox[x >> 8 & 0xff] & 0xff) << 8 | (sbox[x >> 16 & 0xff] & 0xff) << 16 | sbox[x >> 24 & 0xff] << 24;
    }

    private static final void findCallerIndex() {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // Starts at 1 to skip the getStackTrace frame itself.
            for (int i = 1, length = trace.length; i < length; ++i) {
                StringBuilder sb = new StringBuilder();
                try {
                    sb.append(trace[i].getClassName());
                    sb.append(trace[i].getMethodName());
                } catch (Exception e) {
                    // A frame that cannot be read sets 4 as a fallback, which a later matching
                    // frame still overrides.
                    keys[7] = 4;
                }
                // The index is counted in this method's trace, two frames deeper than unlock's
                // own, so at that index unlock reads a frame two levels further out; changing the
                // call chain between unlock, count9328 and here shifts which frame is read.
                if (sb.toString().hashCode() == -1988784524) {
                    keys[7] = i;
                    return;
                }
            }
        } catch (Exception e) {
            keys[7] = 3;
        }
    }

    // Decrypts with an AES-128 keystream whose start block depends on the calling class and method.
    static final String unlock(String token) {
        if (keys == null) {
            count9328();
        }
        // Read on every call so the hash reflects the current caller.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // A caller whose names hash to h starts from (h, h, h, h) XORed with the start block, so
        // the same token decodes differently from another caller.
        int hash = (trace[(int) keys[7]].getClassName() + trace[(int) keys[7]].getMethodName()).hashCode();
        int[] blob = (int[]) keys[6];
        int t0 = hash ^ blob[0];
        int t1 = hash ^ blob[1];
        int t2 = hash ^ blob[2];
        int t3 = hash ^ blob[3];
        int[] rkeys = (int[]) keys[5];
        int[] Te0 = (int[]) keys[1];
        int[] Te1 = (int[]) keys[2];
        int[] Te2 = (int[]) keys[3];
        int[] Te3 = (int[]) keys[4];
        byte[] sbox = (byte[]) keys[0];
        // A null token throws NullPointerException here; an empty one returns an empty string.
        char[] str = token.toCharArray();
        int len = str.length;
        for (int i = 0; i < len; i++) {
            // One block yields 128 bits, enough for eight 16-bit chars, so every eighth char a new
            // block is encrypted from the previous output.
            if (i % 8 == 0) {
                // Initial AddRoundKey with round key 0.
                int a0 = t0 ^ rkeys[0];
                int a1 = t1 ^ rkeys[1];
                int a2 = t2 ^ rkeys[2];
                int a3 = t3 ^ rkeys[3];
                int r = 4;
                // Each pass does two rounds, for r = 4, 12, 20, 28, giving rounds 1 to 8.
                while (r < 36) {
                    int b0 = Te0[a0 & 0xff] ^ Te1[a1 >> 8 & 0xff] ^ Te2[a2 >> 16 & 0xff] ^ Te3[a3 >>> 24] ^ rkeys[r];
                    int b1 = Te0[a1 & 0xff] ^ Te1[a2 >> 8 & 0xff] ^ Te2[a3 >> 16 & 0xff] ^ Te3[a0 >>> 24] ^ rkeys[r + 1];
                    int b2 = Te0[a2 & 0xff] ^ Te1[a3 >> 8 & 0xff] ^ Te2[a0 >> 16 & 0xff] ^ Te3[a1 >>> 24] ^ rkeys[r + 2];
                    int b3 = Te0[a3 & 0xff] ^ Te1[a0 >> 8 & 0xff] ^ Te2[a1 >> 16 & 0xff] ^ Te3[a2 >>> 24] ^ rkeys[r + 3];
                    r += 4;
                    a0 = Te0[b0 & 0xff] ^ Te1[b1 >> 8 & 0xff] ^ Te2[b2 >> 16 & 0xff] ^ Te3[b3 >>> 24] ^ rkeys[r];
                    a1 = Te0[b1 & 0xff] ^ Te1[b2 >> 8 & 0xff] ^ Te2[b3 >> 16 & 0xff] ^ Te3[b0 >>> 24] ^ rkeys[r + 1];
                    a2 = Te0[b2 & 0xff] ^ Te1[b3 >> 8 & 0xff] ^ Te2[b0 >> 16 & 0xff] ^ Te3[b1 >>> 24] ^ rkeys[r + 2];
                    a3 = Te0[b3 & 0xff] ^ Te1[b0 >> 8 & 0xff] ^ Te2[b1 >> 16 & 0xff] ^ Te3[b2 >>> 24] ^ rkeys[r + 3];
                    r += 4;
                }
                // Round 9, with rkeys[36..39].
                int b0a = Te0[a0 & 0xff] ^ Te1[a1 >> 8 & 0xff] ^ Te2[a2 >> 16 & 0xff] ^ Te3[a3 >>> 24] ^ rkeys[r];
                int b1a = Te0[a1 & 0xff] ^ Te1[a2 >> 8 & 0xff] ^ Te2[a3 >> 16 & 0xff] ^ Te3[a0 >>> 24] ^ rkeys[r + 1];
                int b2a = Te0[a2 & 0xff] ^ Te1[a3 >> 8 & 0xff] ^ Te2[a0 >> 16 & 0xff] ^ Te3[a1 >>> 24] ^ rkeys[r + 2];
                int b3a = Te0[a3 & 0xff] ^ Te1[a0 >> 8 & 0xff] ^ Te2[a1 >> 16 & 0xff] ^ Te3[a2 >>> 24] ^ rkeys[r + 3];
                r += 4;
                // The last round skips MixColumns, so it uses the plain S-box with rkeys[40..43].
                t0 = (sbox[b0a & 0xff] & 0xff ^ (sbox[b1a >> 8 & 0xff] & 0xff) << 8 ^ (sbox[b2a >> 16 & 0xff] & 0xff) << 16 ^ sbox[b3a >>> 24] << 24 ^ rkeys[r + 0]);
                t1 = (sbox[b1a & 0xff] & 0xff ^ (sbox[b2a >> 8 & 0xff] & 0xff) << 8 ^ (sbox[b3a >> 16 & 0xff] & 0xff) << 16 ^ sbox[b0a >>> 24] << 24 ^ rkeys[r + 1]);
                t2 = (sbox[b2a & 0xff] & 0xff ^ (sbox[b3a >> 8 & 0xff] & 0xff) << 8 ^ (sbox[b0a >> 16 & 0xff] & 0xff) << 16 ^ sbox[b1a >>> 24] << 24 ^ rkeys[r + 2]);
                t3 = (sbox[b3a & 0xff] & 0xff ^ (sbox[b0a >> 8 & 0xff] & 0xff) << 8 ^ (sbox[b1a >> 16 & 0xff] & 0xff) << 16 ^ sbox[b2a >>> 24] << 24 ^ rkeys[r + 3]);
            }
            // Compound assignment narrows to char, so only the low 16 bits take part: even
            // positions use a word's high half, odd ones its low half; i = 9 gives case 1, the low
            // half of t0 from the second block.
            switch (i % 8) {
                case 0:
                    str[i] ^= t0 >> 16;
                    break;
                case 1:
                    str[i] ^= t0;
                    break;
                case 2:
                    str[i] ^= t1 >> 16;
                    break;
                case 3:
                    str[i] ^= t1;
                    break;
                case 4:
                    str[i] ^= t2 >> 16;
                    break;
                case 5:
                    str[i] ^= t2;
                    break;
                case 6:
                    str[i] ^= t3 >> 16;
                    break;
                case 7:
                    str[i] ^= t3;
                    break;
            }
        }
        return new String(str);
    }

}
