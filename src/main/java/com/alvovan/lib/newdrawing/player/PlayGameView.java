/*
 * Draws a GamePlayer's current page and turns touches into its moves: taps answer questions or
 * play soundboard shapes, and drags move puzzle pieces. preinit() must be called first; from then
 * on the view observes the player and reacts in update() to page changes, right answers, wrong
 * answers and the game's end, reading the player's state only while it is being notified. Drawing
 * layers the previous and new photos for a cross-fade, then the empty puzzle holes, the pieces,
 * the right-answer outline and the balloons. Touch coordinates are divided by getPathScale() into
 * game units so they can be tested against shape outlines. Every animation goes through start(),
 * so pause(), resume() and finilize() can reach it.
 */
package com.alvovan.lib.newdrawing.player;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alvovan.lib.player.GamePlayer;
import com.alvovan.lib.repository.model.Action;
import com.alvovan.lib.repository.model.Game;
import com.alvovan.lib.repository.model.Photo;
import com.alvovan.lib.repository.model.Question;
import com.alvovan.lib.repository.model.Shape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * Shows the player's current photo, fitted to the view (which PlayGameActivity sizes to the game's
 * aspect), and plays it by touch: a tap answers a question or plays a soundboard shape, a puzzle
 * piece is dragged onto its place. Shapes are in the game's coordinates; getPathScale() maps them
 * to the view.
 */
public class PlayGameView extends FrameLayout implements Observer {

    /**
     * Number of balloons and how long their rise lasts, in ms.
     */
    private static final int BALLOONS = 12;
    private static final long BALLOONS_DURATION = 4000;
    /**
     * Balloons take these colours in turn: with 12 balloons, red and yellow appear three times and
     * green, blue and magenta twice.
     */
    private static final int[] BALLOON_COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA};

    private GamePlayer mPlayer;
    private Photo mPhoto;
    private Bitmap mPhotoBitmap;
    /**
     * The page being replaced; it is drawn under the new photo while that fades in, and released
     * once the fade reaches full alpha.
     */
    private Bitmap mOldPhotoBitmap;
    /**
     * Alpha of mPhotoBitmap, 0 to 255, driven by the fade in showPhoto.
     */
    private int mPhotoAlpha = 255;
    /**
     * Outline of the answered question, drawn in green until the next page.
     */
    private Shape mRightShape;
    private boolean mPaused;
    /**
     * Loading spinner added by showLoadingProgressDialog and removed when the next page shows.
     */
    private ProgressBar mProgressBar;

    /**
     * Puzzle pieces: where each sits now and where it started, as offsets from its place.
     */
    private final HashMap<Shape, PointF> mPieceOffsets = new HashMap<>();
    /**
     * Start offsets are separate PointF objects from the live offsets, so dragging never changes
     * where a piece returns to.
     */
    private final HashMap<Shape, PointF> mPieceStarts = new HashMap<>();
    /**
     * Thumbnails drawn for the pieces; a piece with no decoded thumbnail is drawn as a grey
     * outline.
     */
    private final HashMap<Shape, Bitmap> mPieceImages = new HashMap<>();
    private Shape mDraggedPiece;
    /**
     * Last touch point in game units; each move shifts the dragged piece by the change since this
     * point.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Where the gesture began, in game units; an up event within 30 view pixels of it counts as a
     * tap.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Each balloon is {x as a fraction of the width, speed factor from 0.8 to 1.4, colour stored
     * as a float}.
     */
    private final List<float[]> mBalloons = new ArrayList<>();
    private float mBalloonsProgress;
    /**
     * Animators started through start(), kept so that pause, resume and finilize can reach them.
     */
    private final List<ValueAnimator> mAnimators = new ArrayList<>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlayGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; this turns drawing back on so the photo and shapes
        // are painted.
        setWillNotDraw(false);
    }

    public void preinit(GamePlayer player) {
        // Registers for the player's notifications; finilize unregisters.
        mPlayer = player;
        mPlayer.addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The state means something only during notification, because the player sets it back to
        // IDLE right after notifying.
        GamePlayer.State state = mPlayer.getCurrentState();
        if (state == GamePlayer.State.PAGE_TRANSITION) {
            showPhoto(mPlayer.getCurrentPhoto());
        } else if (state == GamePlayer.State.RIGHT_ANSWER) {
            Action action = mPlayer.getCurrentAction();
            // Only a question has a shape to outline; any other action clears the outline.
            mRightShape = action instanceof Question ? ((Question) action).getShape() : null;
            invalidate();
        } else if (state == GamePlayer.State.START_WRONG_ANSWER_ANIMATION) {
            runShakeAnimation();
        } else if (state == GamePlayer.State.GAME_FINISHED) {
            // Drops any drag in progress so the finished board no longer moves.
            mDraggedPiece = null;
            invalidate();
        }
    }

    private void showPhoto(Photo photo) {
        // Clears the foreground and the loading spinner left from the previous page.
        setForeground(null);
        if (mProgressBar != null) {
            removeView(mProgressBar);
            mProgressBar = null;
        }
        mPhoto = photo;
        mRightShape = null;
        mDraggedPiece = null;
        // The current bitmap becomes the fading-out layer; BitmapFactory returns null for an
        // unreadable file, and a null photo is simply not drawn.
        mOldPhotoBitmap = mPhotoBitmap;
        mPhotoBitmap = BitmapFactory.decodeFile(photo.getImagePath());
        // The piece maps belong to one page and are refilled only for puzzle pages.
        mPieceOffsets.clear();
        mPieceStarts.clear();
        mPieceImages.clear();
        if (photo.getEngineType() == Photo.EngineType.PUZZLE_ENGINE) {
            // The pieces are the current action's ready shapes; the player has already set its
            // action index to 0 before notifying.
            scatterPieces(mPlayer.getGame(), mPlayer.getCurrentAction().getReadyShapes());
        }
        // Fades the new photo from transparent to opaque over the same duration as the player's
        // page transition.
        ValueAnimator fade = ValueAnimator.ofInt(0, 255);
        fade.setDuration(GamePlayer.TRANSITION_DURATION);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhotoAlpha = (Integer) animation.getAnimatedValue();
                // At full opacity the old page is covered, so its bitmap is released.
                if (mPhotoAlpha == 255) {
                    mOldPhotoBitmap = null;
                }
                invalidate();
            }
        });
        start(fade);
    }

    /**
     * The pieces start in a row along the bottom of the game, each away from its place.
     */
    private void scatterPieces(Game game, List<? extends Shape> pieces) {
        // Piece i's centre is placed at x = width·(i+1)/(n+1) and y = 0.85·height, and the offset
        // is that point minus the piece's own centre; with 3 pieces in a 1000-wide game the
        // centres go to 250, 500 and 750.
        for (int i = 0; i < pieces.size(); i++) {
            Shape piece = pieces.get(i);
            RectF bounds = bounds(piece);
            float x = game.getWidth() * (i + 1f) / (pieces.size() + 1f) - bounds.centerX();
            float y = game.getHeight() * 0.85f - bounds.centerY();
            // A piece that would already start within snapping distance of its place is moved up
            // by half the game's height.
            if (isNearItsPlace(game, x, y)) {
                y -= game.getHeight() / 2f;
            }
            PointF start = new PointF(x, y);
            mPieceStarts.put(piece, start);
            // A separate copy, so drags that change this offset leave the start untouched.
            mPieceOffsets.put(piece, new PointF(x, y));
            mPieceImages.put(piece, BitmapFactory.decodeFile(piece.getFilePathThumb()));
        }
    }

    private static boolean isNearItsPlace(Game game, float offsetX, float offsetY) {
        // The snapping distance is 8% of the game's width: in a 1000-wide game an offset of (50,
        // 60), about 78 long, snaps, while (60, 60), about 85, does not.
        return Math.hypot(offsetX, offsetY) < game.getWidth() * 0.08f;
    }

    private static RectF bounds(Shape shape) {
        // Points are flat x,y pairs, and at least one pair is needed for the initial box.
        float[] points = shape.getPoints();
        RectF bounds = new RectF(points[0], points[1], points[0], points[1]);
        // The loop stops before an unpaired trailing value.
        for (int i = 2; i + 1 < points.length; i += 2) {
            bounds.union(points[i], points[i + 1]);
        }
        return bounds;
    }

    /**
     * Ray casting over the outline's points.
     */
    private static boolean contains(Shape shape, float x, float y) {
        // Flips inside each time a ray going right from (x, y) crosses an edge; j trails i, so
        // every edge, including last-to-first, is tested once.
        float[] points = shape.getPoints();
        boolean inside = false;
        for (int i = 0, j = points.length - 2; i + 1 < points.length; j = i, i += 2) {
            float xi = points[i], yi = points[i + 1], xj = points[j], yj = points[j + 1];
            // The first test requires the edge to straddle y, which also means yi ≠ yj, so the
            // division never divides by zero.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private Path path(Shape shape, float dx, float dy) {
        // Shifts the outline by (dx, dy) in game units, then scales it to view pixels.
        float scale = getPathScale();
        float[] points = shape.getPoints();
        Path path = new Path();
        path.moveTo((points[0] + dx) * scale, (points[1] + dy) * scale);
        for (int i = 2; i + 1 < points.length; i += 2) {
            path.lineTo((points[i] + dx) * scale, (points[i + 1] + dy) * scale);
        }
        path.close();
        return path;
    }

    /**
     * View pixels per game unit.
     */
    public float getPathScale() {
        // Before layout or preinit there is nothing to scale against, so 1 is used.
        if (mPlayer == null || getWidth() == 0) {
            return 1f;
        }
        // A 540-px-wide view for a 1080-wide game gives 0.5; this width-based scale is used for
        // both axes.
        return getWidth() / (float) mPlayer.getGame().getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both photos are stretched over the whole view.
        Rect area = new Rect(0, 0, getWidth(), getHeight());
        mPaint.setAlpha(255);
        if (mOldPhotoBitmap != null) {
            // The old page is drawn at full opacity underneath and the new page at mPhotoAlpha on
            // top, which gives the cross-fade.
            canvas.drawBitmap(mOldPhotoBitmap, null, area, mPaint);
        }
        if (mPhotoBitmap != null) {
            mPaint.setAlpha(mPhotoAlpha);
            canvas.drawBitmap(mPhotoBitmap, null, area, mPaint);
            mPaint.setAlpha(255);
        }
        float scale = getPathScale();
        // Holes for unplaced pieces are drawn first, as dark translucent outlines at their home
        // positions, so the pieces draw over them.
        for (Shape piece : mPieceOffsets.keySet()) {
            if (!mPlayer.isShapePlaced(piece)) {
                mPaint.setColor(0x99000000);
                canvas.drawPath(path(piece, 0, 0), mPaint);
            }
        }
        // Each piece is drawn at its offset, as its thumbnail stretched over the shifted bounding
        // box or as a grey outline when no thumbnail decoded.
        for (Shape piece : mPieceOffsets.keySet()) {
            PointF offset = mPieceOffsets.get(piece);
            Bitmap image = mPieceImages.get(piece);
            RectF bounds = bounds(piece);
            bounds.offset(offset.x, offset.y);
            if (image != null) {
                canvas.drawBitmap(image, null, new RectF(bounds.left * scale, bounds.top * scale,
                        bounds.right * scale, bounds.bottom * scale), mPaint);
            } else {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawPath(path(piece, offset.x, offset.y), mPaint);
            }
        }
        if (mRightShape != null) {
            mPaint.setColor(Color.GREEN);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(6);
            canvas.drawPath(path(mRightShape, 0, 0), mPaint);
            // The style is set back to fill because the pieces, holes and balloons are drawn with
            // the same paint.
            mPaint.setStyle(Paint.Style.FILL);
        }
        for (float[] balloon : mBalloons) {
            mPaint.setColor((int) balloon[2]);
            // y starts at 1.1 × height, just below the view, and falls by progress × speed
            // heights; at the end a speed-1.0 balloon is at 0.1 × height and a speed-1.4 one at
            // −0.3 × height, off the top.
            float y = getHeight() * (1.1f - mBalloonsProgress * balloon[1]);
            // The radius is a twentieth of the view's width.
            canvas.drawCircle(balloon[0] * getWidth(), y, getWidth() / 20f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are ignored until a page shows and the player accepts an answer; returning true
        // in every case keeps the view receiving the rest of each gesture.
        if (mPlayer == null || mPhoto == null || mPaused || !mPlayer.isWaitingForAnswer()) {
            return true;
        }
        float scale = getPathScale();
        // Touch points are converted to game units to match the shape outlines.
        float x = event.getX() / scale;
        float y = event.getY() / scale;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mTouchX = x;
                mDownY = mTouchY = y;
                // A down on an unplaced piece starts a drag; otherwise the gesture may become a
                // tap.
                mDraggedPiece = pieceAt(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDraggedPiece != null) {
                    // Moves by the change since the last event, so the grip point stays under the
                    // finger.
                    mPieceOffsets.get(mDraggedPiece).offset(x - mTouchX, y - mTouchY);
                    mTouchX = x;
                    mTouchY = y;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDraggedPiece != null) {
                    dropPiece(mDraggedPiece);
                    mDraggedPiece = null;
                } else if (Math.hypot(x - mDownX, y - mDownY) * scale < 30) {
                    tap(x, y);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private Shape pieceAt(float x, float y) {
        Shape found = null;
        for (Shape piece : mPieceOffsets.keySet()) {
            PointF offset = mPieceOffsets.get(piece);
            // Placed pieces can't be picked up, and the last match in keySet order is kept, which
            // is the piece onDraw paints on top.
            if (!mPlayer.isShapePlaced(piece) && contains(piece, x - offset.x, y - offset.y)) {
                found = piece;
            }
        }
        return found;
    }

    /**
     * Near its place the piece snaps home; elsewhere it goes back to where it started.
     */
    private void dropPiece(Shape piece) {
        PointF offset = mPieceOffsets.get(piece);
        // Only the final position is checked, against the same 8%-of-width distance used in
        // scatterPieces.
        boolean onItsPlace = isNearItsPlace(mPlayer.getGame(), offset.x, offset.y);
        if (onItsPlace) {
            offset.set(0, 0);
        } else {
            offset.set(mPieceStarts.get(piece));
        }
        invalidate();
        // The player is told after the piece has moved, so the redraw shows it home or back at its
        // start.
        mPlayer.puzzlePieceDropped(this, piece, onItsPlace);
    }

    private void tap(float x, float y) {
        // Lets the player react to every tap before it is judged.
        mPlayer.playBoardTapped();
        Action action = mPlayer.getCurrentAction();
        if (action instanceof Question) {
            // A question is judged by its shape alone; any tap outside the shape is a wrong
            // answer.
            if (contains(((Question) action).getShape(), x, y)) {
                mPlayer.currentQuestionAnswered();
            } else {
                mPlayer.currentQuestionWrongAnswered(this);
            }
        } else if (mPhoto.getEngineType() == Photo.EngineType.SOUNDBOARD_ENGINE) {
            // Only the first ready shape containing the tap is played.
            for (Shape shape : action.getReadyShapes()) {
                if (contains(shape, x, y)) {
                    mPlayer.shapeTapped(shape);
                    return;
                }
            }
        }
    }

    public void showLoadingProgressDialog() {
        // Adds at most one spinner; showPhoto removes it.
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(getContext());
            addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public void startEmittingBaloons() {
        Random random = new Random();
        mBalloons.clear();
        for (int i = 0; i < BALLOONS; i++) {
            // x is in [0, 1) and the speed runs from 0.8 up to 1.4; each of the five colours is
            // below 2^24 in magnitude, so it comes back unchanged from the float.
            mBalloons.add(new float[]{random.nextFloat(), 0.8f + random.nextFloat() * 0.6f,
                    BALLOON_COLORS[i % BALLOON_COLORS.length]});
        }
        ValueAnimator rise = ValueAnimator.ofFloat(0f, 1f);
        rise.setDuration(BALLOONS_DURATION);
        rise.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mBalloonsProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        start(rise);
    }

    public void runShakeAnimation() {
        // Swings the view 25 px each way with shrinking amplitude over 500 ms and ends at 0.
        ObjectAnimator shake = ObjectAnimator.ofFloat(this, "translationX", 0, 25, -25, 15, -15, 6, -6, 0);
        shake.setDuration(500);
        start(shake);
    }

    private void start(ValueAnimator animator) {
        // Animators no longer started (finished or cancelled) are pruned first, iterating
        // backwards so removals don't skip entries.
        for (int i = mAnimators.size() - 1; i >= 0; i--) {
            if (!mAnimators.get(i).isStarted()) {
                mAnimators.remove(i);
            }
        }
        mAnimators.add(animator);
        animator.start();
    }

    /**
     * False before preinit or after finilize.
     */
    public boolean isTransitionInProgress() {
        return mPlayer != null && mPlayer.isTransitionInProgress();
    }

    /**
     * Whether the current question's shapes, in the parent's coordinates, meet the banner.
     */
    public boolean getIsCurrentQuestionUnderBanner(Rect adBounds) {
        if (mPlayer == null || mPhoto == null || !mPlayer.isGameStarted()) {
            return false;
        }
        Action action = mPlayer.getCurrentAction();
        // Copied into a new list so the question's shape can be added without changing the
        // action's list.
        List<Shape> shapes = new ArrayList<>(action.getReadyShapes());
        if (action instanceof Question) {
            shapes.add(((Question) action).getShape());
        }
        float scale = getPathScale();
        for (Shape shape : shapes) {
            RectF bounds = bounds(shape);
            // Shape bounds are scaled to view pixels, offset by the view's position in its parent
            // and truncated to ints, to compare with adBounds.
            Rect onScreen = new Rect((int) (bounds.left * scale) + getLeft(), (int) (bounds.top * scale) + getTop(),
                    (int) (bounds.right * scale) + getLeft(), (int) (bounds.bottom * scale) + getTop());
            if (Rect.intersects(onScreen, adBounds)) {
                return true;
            }
        }
        return false;
    }

    public void pause() {
        mPaused = true;
        // A drag in progress is dropped without being judged, and the piece stays where it was.
        mDraggedPiece = null;
        for (ValueAnimator animator : mAnimators) {
            animator.pause();
        }
    }

    public void resume() {
        mPaused = false;
        for (ValueAnimator animator : mAnimators) {
            animator.resume();
        }
    }

    public void finilize() {
        for (ValueAnimator animator : mAnimators) {
            // Ends every animation; then the player stops notifying this view and the bitmaps are
            // let go.
            animator.cancel();
        }
        mAnimators.clear();
        if (mPlayer != null) {
            mPlayer.deleteObserver(this);
            mPlayer = null;
        }
        mPhotoBitmap = null;
        mOldPhotoBitmap = null;
        mPieceImages.clear();
    }
}
