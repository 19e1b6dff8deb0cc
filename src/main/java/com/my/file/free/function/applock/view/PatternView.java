/*
 * Tracks one drag over a 3x3 grid. Touch points are tested against the cell dots, each hit cell is
 * appended to an ordered pattern and marked in a parallel taken table, and the listener gets
 * copies of the list as cells are added and when the finger lifts. ACTION_DOWN and ACTION_CANCEL
 * reset all of this state, and clearPattern also returns the colour to Correct. Cell sizes are
 * computed from the current view size minus padding, so hit testing and drawing use the same
 * geometry after a resize.
 */
package com.my.file.free.function.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern lock grid. A finished drag is reported as the ordered list of cells it crossed; a
 * cell is taken once, and a cell lying halfway on a straight line between two taken cells is taken
 * too.
 */
public class PatternView extends View {

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cell instances are cached in a 3x3 table, so of() hands out one shared object per position.
     */
    public static final class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // Any row or column outside 0..2 throws instead of indexing the table.
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives each of the nine cells a distinct value from 0 to 8; for example, (2,1) gives
            // 7.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /**
     * pattern and taken change together: taken[r][c] is true exactly when Cell.of(r, c) is in
     * pattern.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final boolean[][] taken = new boolean[3][3];
    private PatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inProgress;
    /**
     * -1 marks no known finger position; onDraw draws the trailing line only while touchX is at
     * least 0.
     */
    private float touchX = -1;
    private float touchY = -1;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        this.displayMode = mode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public List<Cell> getPattern() {
        // Returns a copy, so callers cannot change the live pattern.
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : taken) {
            java.util.Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
    }

    private float cellWidth() {
        // Example: a view 300 px wide with 30 px of padding on each side gives cells 80 px wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * The cell whose dot is within 35% of a cell side of the point, or null.
     */
    private Cell hitCell(float x, float y) {
        // Example: 100 px cells give a 35 px radius. Dot centres are 100 px apart, so two hit
        // circles never overlap and at most one cell can match.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.getRow() - last.getRow();
            int dc = cell.getColumn() - last.getColumn();
            // A jump over a middle cell (two steps in a line or diagonal) takes that cell first.
            if ((Math.abs(dr) == 2 || Math.abs(dc) == 2) && dr % 2 == 0 && dc % 2 == 0) {
                // Example: from (0,0) to (0,2), dr is 0 and dc is 2, so (0,1) is taken first. From
                // (0,0) to (2,1), dc is 1, so no middle cell is added.
                Cell middle = Cell.of(last.getRow() + dr / 2, last.getColumn() + dc / 2);
                // A middle cell that is already in the pattern is not added a second time.
                if (!taken[middle.getRow()][middle.getColumn()]) {
                    takeCell(middle);
                }
            }
        }
        takeCell(cell);
    }

    private void takeCell(Cell cell) {
        taken[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (listener != null) {
            // Each call gets its own copy of the pattern so far.
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts from an empty pattern, even if the previous one is
                // still on screen in red.
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                checkCell(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // Batched historical points are checked in order, so a fast swipe still takes
                    // every dot it passed over.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        checkCell(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    checkCell(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    // The lift point itself can still take a cell. Setting touchX to -1 removes
                    // the trailing line on the next draw.
                    checkCell(x, y);
                    inProgress = false;
                    touchX = -1;
                    // A tap that hit no dot ends with an empty pattern and reports nothing.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Consuming every event while enabled keeps the following MOVE and UP events coming to
        // this view.
        return true;
    }

    private void checkCell(float x, float y) {
        touchX = x;
        touchY = y;
        Cell cell = hitCell(x, y);
        // Cells already taken are skipped, so crossing a dot again adds nothing.
        if (cell != null && !taken[cell.getRow()][cell.getColumn()]) {
            addCell(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = displayMode == DisplayMode.Wrong ? Color.RED : 0xFF4384F8;
        float side = Math.min(cellWidth(), cellHeight());
        linePaint.setColor(color);
        linePaint.setStrokeWidth(side * 0.06f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()), centerX(b.getColumn()), centerY(b.getRow()), linePaint);
        }
        // After ACTION_UP, inProgress is false, so the line to the finger is no longer drawn.
        if (inProgress && !pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), touchX, touchY, linePaint);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Dots are drawn after the lines so they cover the line ends. Taken dots use the
                // pattern colour with a radius of 14% of a cell side; the rest are grey at 8%.
                dotPaint.setColor(taken[r][c] ? color : 0xFFB0B0B0);
                canvas.drawCircle(centerX(c), centerY(r), side * (taken[r][c] ? 0.14f : 0.08f), dotPaint);
            }
        }
    }
}
