/*
 * Keeps a labelled list of NodeRef items, each built from a name and a SettingEntry, along with an
 * item count and links to a FeedLoader and a MediaItem. It also supplies static geometry for
 * moving focus between TextItem controls. findNearest scans a Vector of elements and drops any
 * that are not focusable, enabled, active TextItems or that lie on the wrong side of the
 * reference. It scores the rest with computeCost and keeps the lowest score. computeCost builds
 * each score from overlaps, sqrt, clamp and midpoint, and writes the landing point into a
 * caller-supplied Point, which findNearest copies into its dropPos argument for the winner.
 */
package unnamed;

import java.util.Vector;

public class Board {
    public String label;
    /**
     * Holds NodeRef elements; null after the no-argument constructor until setItems runs, so
     * getItem throws NullPointerException before then.
     */
    private Vector items;
    /**
     * Number of NodeRefs added through setItems; getCount reports this field rather than
     * items.size().
     */
    private int count;
    public FeedLoader model;
    public MediaItem owner;


    public final int getCount() {
        return count;
    }

    

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0 to items.size() - 1.
     */
    public final NodeRef getItem(int i) {
        return (NodeRef) items.elementAt(i);
    }

    /**
     * Builds a new list with one NodeRef per name, pairing s[k] with alternatives[k] in order;
     * alternatives needs at least s.length entries, each a SettingEntry or null, or the loop
     * throws.
     */
    public final void setItems(String[] s, Object[] alternatives) {
        this.items = new Vector(s.length);
        for (int k = 0; k < s.length; k++) {
            SettingEntry alternative = (SettingEntry) alternatives[k];
            items.addElement(new NodeRef(s[k], alternative));
            this.count++;
        }
    }


     public Board(String s, MediaItem owner) {
        this.count = 0;
        // Unlike the no-argument constructor, the list exists from the start, so getItem fails
        // only on a bad index.
        this.items = new Vector(3);
        this.label = s;
        this.model = null;
        this.owner = owner;
    }

    public Board() {
        this.count = 0;
        this.items = null;
        this.label = null;
        this.model = null;
        this.owner = null;
    }

 /**
    * Tells whether the two controls' rectangles share a non-empty area.
    *
    * @param control1 first control
    * @param control2 second control
    * @return true if the rectangles overlap
    */
    private static boolean overlaps(TextItem control1, TextItem control2) {
        // x is the width of the intersection; edges that merely touch give 0, so controls spanning
        // 0..10 and 10..20 do not overlap.
        int x = Math.min(control1.getRight(), control2.getRight()) - Math.max(control1.x, control2.x);
        if (x > 0) {
            int y = Math.min(control1.getBottom(), control2.getBottom()) - Math.max(control1.y, control2.y);
            if (y > 0) {
                return true;
            }
        }
        return false;
    }

/**
    * Integer square root by at most ten Newton steps, starting from 5.
    *
    * @param num value to take the root of
    * @return approximate square root, 0 for non-positive input
    */
private static int sqrt(int num) {
        if (num <= 0) {
            return 0;
        }
        // Newton iteration x = (x + num/x) / 2 in integers; for num 100 it runs 5, 12, 10, 10 and
        // returns 10.
        int x = 5;
        for (int i = 0; i < 10; i++) {
            int iter = (x + (num / x)) / 2;
            // True only when a step leaves x unchanged; the ten-step cap ends runs that alternate,
            // such as num 3, which goes 2, 1, 2, 1 and returns 1.
            if (Math.abs(iter - x) <= 0) {
                x = iter;
                break;
            }
            x = iter;
        }
        return x;
    }

 /**
    * Returns the value if it lies within [min, max], otherwise the nearer bound.
    *
    * @param local value to clamp
    * @param min lower bound
    * @param max upper bound
    * @return clamped value
    */
private static int clamp(int local, int min, int max) {
        if (min <= local && max >= local) {
            return local;
        }
        // Ties go to min; clamp(15, 0, 10) compares 15 with 5 and returns 10.
        if (Math.abs(local - min) <= Math.abs(local - max)) {
            return min;
        }
        return max;
    }

 /**
    * Returns the value if it lies within [min, max], otherwise the middle of the range.
    *
    * @param local value to test
    * @param min lower bound
    * @param max upper bound
    * @return the value or the range's midpoint
    */
private static int midpoint(int local, int min, int max) {
        if (min <= local && max >= local) {
            return local;
        }
        // midpoint(30, 0, 10) returns 5, the centre of the range, not the nearer bound.
        return (min + max) / 2;
    }

 /**
    * Scores how far the candidate lies from the reference in the given direction
    * (101/102 vertical, 103/104 horizontal); lower is nearer.
    *
    * @param reference control the search starts from
    * @param candidate control being scored
    * @param dropPos current focus point
    * @param dir direction code
    * @param target receives the point on the candidate to move the focus to
    * @return the score
    */
private static int computeCost(TextItem reference, TextItem candidate, Point dropPos, int dir, Point target) {
        int i = 0;
        int edgeCost = 0;
        int spanX = 0;
        int spanY = 0;
        int spanCost = 0;
        int overlap = 0;
        // In findNearest's filters, 101 seeks smaller y, 102 larger y, 103 smaller x and 104
        // larger x.
        int vertical = dir == 101 || dir == 102 ? 1 : 0;
        int horizontal = 1 - vertical;
        // min starts as the straight-line distance from dropPos to the nearest point of the
        // candidate; dropPos (0,0) and a candidate at x 30..40, y 40..50 give target (30,40), dist
        // 2500 and min 50.
        target.x = clamp(dropPos.x, candidate.x, candidate.getRight());
        target.y = clamp(dropPos.y, candidate.y, candidate.getBottom());
        int dist = ((dropPos.x - target.x) * (dropPos.x - target.x)) + ((dropPos.y - target.y) * (dropPos.y - target.y));
        int min = sqrt(dist);
        // The target is then re-chosen: along the axis of the move it is clamped into the
        // candidate, and across it the focus point is kept if inside, else moved to the
        // candidate's centre.
        if (vertical == 0) {
            target.x = midpoint(dropPos.x, candidate.x, candidate.getRight());
            target.y = clamp(dropPos.y, candidate.y, candidate.getBottom());
        } else {
            target.x = clamp(dropPos.x, candidate.x, candidate.getRight());
            target.y = midpoint(dropPos.y, candidate.y, candidate.getBottom());
        }
        // For 103, edgeCost is the gap from the candidate's right edge to the reference's left
        // edge plus the reference's width; an overlapping candidate instead costs the distance
        // between the two right edges. 104 mirrors this with left edges.
        if (vertical == 0) {
            if (dir == 103) {
                int c1X = candidate.getRight();
                edgeCost = Math.abs(c1X - reference.x) + reference.width;
                if (overlaps(candidate, reference)) {
                    edgeCost = Math.abs(reference.getRight() - candidate.getRight());
                }
            } else if (dir == 104) {
                int rX = reference.getRight();
                edgeCost = Math.abs(rX - candidate.x) + reference.width;
                if (overlaps(candidate, reference)) {
                    edgeCost = Math.abs(candidate.x - reference.x);
                }
            }
        } else if (dir == 101) {
            // Same rule on the y axis: candidate bottom to reference top plus reference height, or
            // the distance between bottoms when they overlap; 102 mirrors it with tops.
            edgeCost = Math.abs(candidate.getBottom() - reference.y) + reference.height;
            if (overlaps(candidate, reference)) {
                edgeCost = Math.abs(reference.getBottom() - candidate.getBottom());
            }
        } else if (dir == 102) {
            int j = reference.getBottom();
            edgeCost = Math.abs(j - candidate.y) + reference.height;
            if (overlaps(candidate, reference)) {
                edgeCost = Math.abs(candidate.y - reference.y);
            }
        }
        // For vertical moves, spanX measures sideways offset; i = 1 marks a candidate mostly
        // within the reference's x-span, and in that case min is replaced by the y-distance from
        // the focus point to the candidate's nearer horizontal edge.
        if (horizontal == 0) {
            // A candidate whose x-span covers the reference's and reaches past it on at least one
            // side matches no branch, so spanX and i stay 0.
            if (candidate.getRight() <= reference.x) {
                spanX = reference.getRight() - candidate.getRight();
                i = 0;
            } else if (reference.getRight() <= candidate.x) {
                spanX = candidate.x - reference.x;
                i = 0;
            } else if (candidate.getRight() < reference.getRight() && candidate.x < reference.x) {
                // Candidate sticks out on the left: i stays 0 when its centre x lies left of
                // reference.x.
                if (candidate.getRight() + candidate.x < 2 * reference.x) {
                    i = 0;
                } else {
                    i = 1;
                    min = Math.min(Math.abs(dropPos.y - candidate.y), Math.abs(dropPos.y - candidate.getBottom()));
                }
                spanX = Math.min(Math.abs(dropPos.x - candidate.getRight()), Math.abs(dropPos.x - ((candidate.x + candidate.getRight()) / 2)));
            } else if (candidate.x > reference.x && candidate.getRight() > reference.getRight()) {
                if ((candidate.getRight() + candidate.x) > 2 * reference.getRight()) {
                    i = 0;
                } else {
                    i = 1;
                    min = Math.min(Math.abs(dropPos.y - candidate.y), Math.abs(dropPos.y - candidate.getBottom()));
                }
                spanX = Math.min(Math.abs(dropPos.x - candidate.x), Math.abs(dropPos.x - ((candidate.x + candidate.getRight()) / 2)));
            } else if (candidate.getRight() <= reference.getRight() && candidate.x >= reference.x) {
                // Candidate lies wholly within the reference's x-span, so spanX takes the least
                // distance from the focus x to its left edge, right edge or centre.
                i = 1;
                min = Math.min(Math.abs(dropPos.y - candidate.y), Math.abs(dropPos.y - candidate.getBottom()));
                spanX = Math.min(Math.min(Math.abs(dropPos.x - candidate.x), Math.abs(dropPos.x - candidate.getRight())), Math.abs(dropPos.x - ((candidate.x + candidate.getRight()) / 2)));
            }
        } else if (candidate.getBottom() <= reference.y) {
            spanY = reference.getBottom() - candidate.getBottom();
            i = 0;
        } else if (reference.getBottom() <= candidate.y) {
            spanY = candidate.y - reference.y;
            i = 0;
        } else if (candidate.getBottom() < reference.getBottom() && candidate.y < reference.y) {
            if (candidate.getBottom() + candidate.y < 2 * reference.y) {
                i = 0;
            } else {
                i = 1;
                min = Math.min(Math.abs(dropPos.x - candidate.x), Math.abs(dropPos.x - candidate.getRight()));
            }
            spanY = Math.min(Math.abs(dropPos.y - candidate.getBottom()), Math.abs(dropPos.y - ((candidate.y + candidate.getBottom()) / 2)));
        } else if (candidate.y > reference.y && candidate.getBottom() > reference.getBottom()) {
            if ((candidate.getBottom() + candidate.y) > 2 * reference.getBottom()) {
                i = 0;
            } else {
                i = 1;
                min = Math.min(Math.abs(dropPos.x - candidate.x), Math.abs(dropPos.x - candidate.getRight()));
            }
            spanY = Math.min(Math.abs(dropPos.y - candidate.y), Math.abs(dropPos.y - ((candidate.y + candidate.getBottom()) / 2)));
        } else if (candidate.getBottom() <= reference.getBottom() && candidate.y >= reference.y) {
            i = 1;
            min = Math.min(Math.abs(dropPos.x - candidate.x), Math.abs(dropPos.x - candidate.getRight()));
            spanY = Math.min(Math.min(Math.abs(dropPos.y - candidate.y), Math.abs(dropPos.y - candidate.getBottom())), Math.abs(dropPos.y - ((candidate.y + candidate.getBottom()) / 2)));
        }
        // Sideways offset is doubled when i is 0 and halved when i is 1, so a span of 10 costs 20
        // or 5.
        spanCost = i == 0 ? 2 * (spanX + spanY) : (spanX + spanY) / 2;
        // Overlap subtracts the smaller side of the intersection, so overlapping candidates score
        // lower and the result can be negative.
        if (overlaps(candidate, reference)) {
            overlap = Math.min(Math.min(candidate.getRight(), reference.getRight()) - Math.max(candidate.x, reference.x), Math.min(candidate.getBottom(), reference.getBottom()) - Math.max(candidate.y, reference.y));
        }
        return ((min + edgeCost) + spanCost) - overlap;
    }

    /**
     * Finds the enabled, active control nearest to the reference in the given
     * direction; dropPos receives the point chosen on it.
     */
    public static TextItem findNearest(Vector vector, TextItem reference, Point dropPos, int dir) {
        TextItem candidate = null;
        // Starting with the reference as result means that, when no candidate scores, the
        // reference is returned and dropPos keeps its value.
        int nearestDistance = Integer.MAX_VALUE;
        TextItem nearestControl = reference;
        Point nearestPos = new Point();
        // Scratch point reused for every candidate; only a winning candidate's point is copied
        // into nearestPos.
        Point tempDropPos = new Point();
        nearestPos.set(dropPos);
        
        for (int t = 0, count = vector.size(); t < count; t++) {
            // Reset per element; skipped elements keep Integer.MAX_VALUE, which the strict
            // comparison below never accepts.
            int i = Integer.MAX_VALUE;
            try {
                Element control1 = (Element) vector.elementAt(t);
                // A non-TextItem, unfocusable or disabled element skips the comparison below
                // entirely.
                if (!(control1 instanceof TextItem ? ((TextItem) control1).isFocusable() && ((TextItem) control1).enabled : false)) {
                    continue;
                }
                candidate = (TextItem) control1;
                if (!candidate.equals(reference) && candidate.active) {
                    switch (dir) {
                        case 101:
                            // Keeps candidates whose centre y, (y + bottom) / 2, is above
                            // reference.y, or that overlap the reference and start at or above its
                            // top.
                            if (candidate.y + candidate.getBottom() >= 2 * reference.y && (candidate.y > reference.y || !overlaps(candidate, reference))) {
                                break;
                            }
                            i = computeCost(reference, candidate, dropPos, dir, tempDropPos);
                            break;
                        case 102:
                            // Keeps candidates whose centre y is below the reference's bottom, or
                            // that overlap it and start at or below its top.
                            if (candidate.y + candidate.getBottom() <= 2 * reference.getBottom() && (candidate.y < reference.y || !overlaps(candidate, reference))) {
                                break;
                            }
                            i = computeCost(reference, candidate, dropPos, dir, tempDropPos);
                            break;
                        case 103:
                            // 103 and 104 apply the same two tests along x, using the reference's
                            // left and right edges.
                            if (candidate.x + candidate.getRight() >= 2 * reference.x && (candidate.x > reference.x || !overlaps(candidate, reference))) {
                                break;
                            }
                            i = computeCost(reference, candidate, dropPos, dir, tempDropPos);
                            break;
                        case 104:
                            if (candidate.x + candidate.getRight() <= 2 * reference.getRight() && (candidate.x < reference.x || !overlaps(candidate, reference))) {
                                break;
                            }
                            i = computeCost(reference, candidate, dropPos, dir, tempDropPos);
                            break;
                        // Any other direction code scores nothing, so findNearest returns the
                        // reference.
                        default:
                            break;
                    }
                }
            }
            catch (Exception j) {
                // A failure such as a ClassCastException on a non-Element is printed and leaves i
                // at Integer.MAX_VALUE, so that element cannot win.
                j.printStackTrace();
            }
            // Strict comparison lets the earliest element in the vector win ties.
            if (i < nearestDistance) {
                nearestDistance = i;
                nearestControl = candidate;
                nearestPos.set(tempDropPos);
            }
        }
        // The winner's landing point replaces the caller's dropPos.
        dropPos.set(nearestPos);
        return nearestControl;
    }
}
