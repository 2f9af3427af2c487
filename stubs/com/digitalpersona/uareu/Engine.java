// Stand-in for DigitalPersona U.are.U (com.digitalpersona.uareu, a vendor SDK with native code, not served
// by any registry): the members this app calls.
package com.digitalpersona.uareu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Makes templates from images and matches them. A template holds the mean grey level of each cell
 * of an 8 x 4 grid over the image; two templates compare as the sum of their cells' differences,
 * scaled, so the same finger scores 0 (a dissimilarity score: lower is closer).
 */
public class Engine {
    static final int COLUMNS = 8, ROWS = 4, FEATURES = COLUMNS * ROWS;
    private static final int ENROLLMENT_SAMPLES = 4;

    public static class Candidate {
        public int fmd_index;
        public int view_index;
    }

    public static class PreEnrollmentFmd {
        public Fmd fmd;
        public int view_index;
    }

    public interface EnrollmentCallback {
        PreEnrollmentFmd GetFmd(Fmd.Format format);
    }

    /**
     * Ignores the format and keeps no minutiae: the template is the 32 cell means, not an ANSI 378
     * record, so only this stub's Importer and Compare understand it.
     */
    public Fmd CreateFmd(Fid fid, Fmd.Format format) throws UareUException {
        if (fid == null) throw new UareUException("no image");
        Fiv view = fid.getViews()[0];
        long[] sums = new long[FEATURES];
        int cellWidth = view.getWidth() / COLUMNS, cellHeight = view.getHeight() / ROWS;
        for (int y = 0; y < cellHeight * ROWS; y++) {
            for (int x = 0; x < cellWidth * COLUMNS; x++) {
                sums[(y / cellHeight) * COLUMNS + x / cellWidth] += view.getImageData()[y * view.getWidth() + x] & 0xff;
            }
        }
        byte[] features = new byte[FEATURES];
        for (int i = 0; i < FEATURES; i++) features[i] = (byte) (sums[i] / ((long) cellWidth * cellHeight));
        return new Fmd(features);
    }

    /** Asks for samples until it has enough; a sample that does not come (null) ends the enrollment with none. */
    public Fmd CreateEnrollmentFmd(Fmd.Format format, EnrollmentCallback callback) throws UareUException {
        int[] sums = new int[FEATURES];
        for (int sample = 0; sample < ENROLLMENT_SAMPLES; sample++) {
            PreEnrollmentFmd pre = callback.GetFmd(format);
            if (pre == null || pre.fmd == null) return null;
            for (int i = 0; i < FEATURES; i++) sums[i] += pre.fmd.getData()[i] & 0xff;
        }
        byte[] features = new byte[FEATURES];
        for (int i = 0; i < FEATURES; i++) features[i] = (byte) Math.round(sums[i] / (float) ENROLLMENT_SAMPLES);
        return new Fmd(features);
    }

    /**
     * Ignores both view indices; the score runs from 0 to 32 x 255 x 1000 = 8,160,000, not over
     * the SDK's full int range.
     */
    public int Compare(Fmd first, int firstView, Fmd second, int secondView) throws UareUException {
        if (first == null || second == null) throw new UareUException("no template");
        int difference = 0;
        for (int i = 0; i < FEATURES; i++) difference += Math.abs((first.getData()[i] & 0xff) - (second.getData()[i] & 0xff));
        return difference * 1000;
    }

    /** The candidates that score below the threshold, closest first, at most max of them. */
    public Candidate[] Identify(Fmd probe, int view, Fmd[] candidates, int threshold, int max) throws UareUException {
        List<int[]> found = new ArrayList<>();
        for (int i = 0; i < candidates.length; i++) {
            int score = Compare(probe, view, candidates[i], 0);
            if (score < threshold) found.add(new int[] {i, score});
        }
        found.sort(Comparator.comparingInt(pair -> pair[1]));
        return found.stream().limit(max).map(pair -> {
            Candidate candidate = new Candidate();
            candidate.fmd_index = pair[0];
            return candidate;
        }).toArray(Candidate[]::new);
    }
}
