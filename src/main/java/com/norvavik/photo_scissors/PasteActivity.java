/*
 * Lets the user place a cut-out picture on a background picture, drag it with one finger, scale
 * and rotate it with a corner handle or two fingers, and save the result as a JPEG. onCreate
 * decodes both images from paths in the launching intent and undoes their EXIF rotation. It then
 * posts a Runnable that, once the view has its size, builds an off-screen canvas as large as the
 * background. Touches are converted from view coordinates to background pixels through scaleFactor
 * and offsetX/offsetY and update the shared mMatrix. After each change the background, transformed
 * cut-out, outline and handle are redrawn onto that canvas. Done redraws without outline and
 * handle, writes the file, asks the media scanner to index it and opens SaveActivity.
 */
package com.norvavik.photo_scissors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PasteActivity extends AppCompatActivity {
    /**
     * Paths come from intent extras and stay null when an extra is absent; the two decodes and
     * readPictureDegree calls below receive them directly.
     */
    private String mCutPicPath = "";
    private String mBackGoundPicPath = "";
    private String mPicTobeCutPath = "";

    private Bitmap mCutPicBmp = null;
    private Bitmap mBackGoundBmp = null;
    private Canvas mCanvas = null;

    private ImageView mPasteImv = null;
    private Button mBtnBack = null;
    private Button mBtnDone = null;
    private int ImageViewH=0;
    private int ImageViewW=0;
    /**
     * Composited picture shown in mPasteImv, sized like the decoded background; mCanvas draws into
     * it and every redraw rebuilds it from mBackGoundBmp.
     */
    private Bitmap mCanvasBmp = null;
    private Paint mBroadPaint = null;
    private Bitmap mControllerBitmap = null;//handle for zooming and rotating the cut picture

    private float scaleFactor = 0;//image view scale factor to background picture
    private int offsetX = 0;//background image offset in image view
    private int offsetY = 0;
    /**
     * Gesture mode: ONE_TOUCH for a single-finger move or handle drag, MORE_TOUCH once a second
     * finger goes down.
     */
    private int ONE_TOUCH = 1;
    private int MORE_TOUCH = 2;
    private int currentTouch = ONE_TOUCH;
    /**
     * Cut-out corners in its own pixel coordinates, ordered top-left, top-right, bottom-right,
     * bottom-left, then the center as the last pair; newPoints holds the same ten values after
     * mapping through mMatrix into background pixels.
     */
    private float[] originalPoints;
    private float[] newPoints;
    /**
     * newRectF is the axis-aligned bound of the mapped cut-out, used only to hit-test drags; after
     * a rotation it covers more area than the picture itself.
     */
    private RectF originalRectF;
    private RectF newRectF;
    /**
     * Maps cut-out pixels to background pixels; it starts as identity, so the cut-out first
     * appears at the background's top-left corner.
     */
    private Matrix mMatrix;
    /**
     * Distance and angle from the previous event; each move applies only the change since then and
     * stores the new values, so scale and rotation build up step by step.
     */
    private float dist1 = 0;
    private float dist2 = 0;
    private float angle1 = 0;
    private float angle2 = 0;
    private float mLastPointx;
    private float mLastPointy;
    /**
     * Midpoint of the two fingers captured at the second finger's down event, kept fixed for the
     * rest of that two-finger gesture.
     */
    private float mZoomCenterx;
    private float mZoomCentery;
    private boolean mInMove = false;
    private boolean mInZoom = false;
    /**
     * Absolute path of the last written JPEG, or null when writing failed.
     */
    private String mSaveFilePath = null;
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("PasteActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paste);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            mCutPicPath = intent.getStringExtra("PicCutOut");
            mBackGoundPicPath = intent.getStringExtra("BackGroudPic");
            mPicTobeCutPath = intent.getStringExtra("PictoBeCut");
            System.out.println("mCutPicPath = " + mCutPicPath);
            System.out.println("mBackGoundPicPath = " + mBackGoundPicPath);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The cut-out is decoded at full resolution, while the background below uses inSampleSize
        // 2, halving each side; a 4000x3000 file decodes to 2000x1500, which is also the size of
        // the saved result.
        options.inSampleSize = 1;
        mCutPicBmp = BitmapFactory.decodeFile(mCutPicPath, options);
        float degree = readPictureDegree(mCutPicPath);
        System.out.println("paste cut pic degree=" + degree);
        // Rotating by the EXIF angle makes the pixels upright; for 90 or 270 degrees width and
        // height swap.
        mCutPicBmp = rotatingImageView(degree, mCutPicBmp);

        options.inSampleSize = 2;
        mBackGoundBmp = BitmapFactory.decodeFile(mBackGoundPicPath, options);
        degree = readPictureDegree(mBackGoundPicPath);
        System.out.println("paste src pic degree=" + degree);
        mBackGoundBmp = rotatingImageView(degree, mBackGoundBmp);


        mPasteImv = findViewById(R.id.imageView_image_paste);
        mBtnBack = findViewById(R.id.button_back_paste);
        mBtnDone = findViewById(R.id.button_done_paste);
        mBroadPaint = new Paint();
        mBroadPaint.setColor(Color.rgb(94, 227, 233));
        mBroadPaint.setStrokeWidth(5);
        mBroadPaint.setStyle(Paint.Style.STROKE);

        mControllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paste_button_move);
        RelativeLayout parentLayout = findViewById(R.id.relativeLayout_paste);
        // Posting delays this until after layout, when mPasteImv reports its real width and height
        // instead of 0.
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                int cutPicWidth = mCutPicBmp.getWidth();
                int cutPicHeight = mCutPicBmp.getHeight();
                int backGroundWidth = mBackGoundBmp.getWidth();
                int backGroundHeight = mBackGoundBmp.getHeight();
                int imageViewWidth = mPasteImv.getWidth();
                int imageViewHeight = mPasteImv.getHeight();
                //if cut picture is bigger then background picture, scale down the cut picture
                if (cutPicWidth > backGroundWidth || cutPicHeight > backGroundHeight) {
                    // The smaller ratio keeps the aspect and fits both sides: a 1000x500 cut-out
                    // on an 800x800 background gives scW 0.8 and scH 1.6, so scale 0.8 and an
                    // 800x400 result.
                    float scW = (float)backGroundWidth/cutPicWidth;
                    float scH = (float)backGroundHeight/cutPicHeight;
                    float scale = scW < scH ? scW : scH;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    mCutPicBmp = Bitmap.createBitmap(mCutPicBmp, 0, 0, cutPicWidth, cutPicHeight, matrix, true);
                }

                float cutPicWithF = mCutPicBmp.getWidth();
                float cutPicHeightF = mCutPicBmp.getHeight();
                // Built from the cut-out's size after any downscale, so the corners match the
                // bitmap that mMatrix draws.
                originalPoints = new float[10];
                originalPoints[0] = 0;
                originalPoints[1] = 0;
                originalPoints[2] = cutPicWithF;
                originalPoints[3] = 0;
                originalPoints[4] = cutPicWithF;
                originalPoints[5] = cutPicHeightF;
                originalPoints[6] = 0;
                originalPoints[7] = cutPicHeightF;
                originalPoints[8] = cutPicWithF/2;
                originalPoints[9] = cutPicHeightF/2;
                originalRectF = new RectF(0, 0, cutPicWithF, cutPicHeightF);
                newPoints = new float[10];
                newRectF = new RectF();
                mMatrix = new Matrix();
                // With the identity matrix these calls simply copy the points and rectangle; they
                // set newPoints before the first draw and the first touch read it.
                mMatrix.mapPoints(newPoints, originalPoints);
                mMatrix.mapRect(newRectF, originalRectF);

                // The smaller ratio fits the whole background in the view and the leftover space
                // on the other axis is split evenly. For a 1080x1500 view and a 2000x1500
                // background, scaleFactorW 0.54 wins, offsetX is 0 and offsetY is |810 - 1500| / 2
                // = 345. Touches are mapped back with these values, so they must describe where
                // the view actually draws the bitmap.
                float scaleFactorH = (float)imageViewHeight/backGroundHeight;
                float scaleFactorW = (float)imageViewWidth/backGroundWidth;

                if (scaleFactorH < scaleFactorW) {
                    scaleFactor = scaleFactorH;
                    offsetX = (int)Math.abs((backGroundWidth*scaleFactor - imageViewWidth)/2);
                    offsetY = 0;
                }
                else {
                    scaleFactor = scaleFactorW;
                    offsetX = 0;
                    offsetY = (int)Math.abs((backGroundHeight*scaleFactor - imageViewHeight)/2);
                }

                Matrix matrix = new Matrix();
                // The canvas is shrunk by scaleFactor on screen, so the handle is enlarged by its
                // inverse to keep its on-screen size; at 0.54 it grows about 1.85 times.
                matrix.postScale(1/scaleFactor, 1/scaleFactor);
                mControllerBitmap = Bitmap.createBitmap(mControllerBitmap, 0, 0, mControllerBitmap.getWidth(), mControllerBitmap.getHeight(), matrix, true);
                // Same compensation for the outline: 5 / 0.54 is about 9.3 canvas pixels, which
                // shows as about 5 screen pixels.
                mBroadPaint.setStrokeWidth(5/scaleFactor);
                mCanvasBmp = Bitmap.createBitmap(backGroundWidth, backGroundHeight, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mCanvasBmp);
                // Draw order matters: background, then cut-out, then outline and handle so they
                // stay on top of the picture.
                mCanvas.drawBitmap(mBackGoundBmp, 0, 0, null);
                mCanvas.drawBitmap(mCutPicBmp, mMatrix, null);
                // The four lines join the mapped corners in order and close the loop, so the
                // outline follows rotation, unlike newRectF.
                mCanvas.drawLine(newPoints[0], newPoints[1], newPoints[2], newPoints[3], mBroadPaint);
                mCanvas.drawLine(newPoints[2], newPoints[3], newPoints[4], newPoints[5], mBroadPaint);
                mCanvas.drawLine(newPoints[4], newPoints[5], newPoints[6], newPoints[7], mBroadPaint);
                mCanvas.drawLine(newPoints[6], newPoints[7], newPoints[0], newPoints[1], mBroadPaint);

                // The handle is centered on the mapped bottom-right corner, newPoints[4] and
                // newPoints[5]; the hit test in ACTION_DOWN uses the same square.
                mCanvas.drawBitmap(mControllerBitmap, newPoints[4]-mControllerBitmap.getWidth()/2,
                        newPoints[5]-mControllerBitmap.getHeight()/2, null);
                mPasteImv.setImageBitmap(mCanvasBmp);
            }
        });

        mPasteImv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index bits so ACTION_POINTER_DOWN and
                // ACTION_POINTER_UP match whichever finger caused them.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN :
                        System.out.println("ACTION_DOWN");
                        // View to background pixels: with offsetY 345 and scaleFactor 0.54, a
                        // touch at (600, 400) becomes about (1111, 102).
                        float actionx = (event.getX() - offsetX)/scaleFactor;
                        float actiony = (event.getY() - offsetY)/scaleFactor;
                        float controllerPointx = newPoints[4];
                        float controllerPointy = newPoints[5];
                        RectF controllerRectF = new RectF(controllerPointx-mControllerBitmap.getWidth()/2, controllerPointy-mControllerBitmap.getHeight()/2,
                                controllerPointx+mControllerBitmap.getWidth()/2, controllerPointy+mControllerBitmap.getHeight()/2);
                        // The handle is tested before the body, so a touch where the two overlap
                        // starts a resize and rotate rather than a move. A touch outside both sets
                        // neither flag, so the following moves do nothing.
                        if (controllerRectF.contains(actionx, actiony)) {
                            mLastPointx = actionx;
                            mLastPointy = actiony;
                            float deltx = mLastPointx - newPoints[8];
                            float delty = mLastPointy - newPoints[9];
                            // Baseline distance and angle from the cut-out's center to the finger,
                            // compared with later positions in the handle-drag branch.
                            dist1 = (float)Math.sqrt(deltx * deltx + delty * delty);
                            angle1 = (float)Math.toDegrees(Math.atan2(delty, deltx));
                            currentTouch = ONE_TOUCH;
                            mInZoom = true;
                        }
                        else if (newRectF.contains(actionx, actiony)) {
                            mLastPointx = actionx;
                            mLastPointy = actiony;
                            currentTouch = ONE_TOUCH;
                            mInMove = true;
                            System.out.println("CurrenTouch is one touch!");
                        }
                        break;
                    case MotionEvent.ACTION_MOVE :
                        if (currentTouch == ONE_TOUCH && mInMove) {
                            System.out.println("ACTION_MOVE");
                            float curPointx = (event.getX() - offsetX)/scaleFactor;
                            float curPointy = (event.getY() - offsetY)/scaleFactor;
                            float moveX = curPointx - mLastPointx;
                            float moveY = curPointy - mLastPointy;
                            // Moves of 2 background pixels or less are held back, which limits
                            // redraws while the finger is almost still.
                            if (Math.sqrt(moveX * moveX + moveY * moveY) > 2/*pixel*/) {
                                mMatrix.postTranslate(moveX, moveY);
                                mMatrix.mapPoints(newPoints, originalPoints);
                                mMatrix.mapRect(newRectF, originalRectF);
                                // The canvas holds flattened pixels, so it is cleared and the
                                // whole scene redrawn; drawing only the moved cut-out would leave
                                // its earlier copies behind.
                                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                mCanvas.drawBitmap(mBackGoundBmp, 0, 0, null);
                                mCanvas.drawBitmap(mCutPicBmp, mMatrix, null);
                                mCanvas.drawLine(newPoints[0], newPoints[1], newPoints[2], newPoints[3], mBroadPaint);
                                mCanvas.drawLine(newPoints[2], newPoints[3], newPoints[4], newPoints[5], mBroadPaint);
                                mCanvas.drawLine(newPoints[4], newPoints[5], newPoints[6], newPoints[7], mBroadPaint);
                                mCanvas.drawLine(newPoints[6], newPoints[7], newPoints[0], newPoints[1], mBroadPaint);
                                mCanvas.drawBitmap(mControllerBitmap, newPoints[4]-mControllerBitmap.getWidth()/2,
                                        newPoints[5]-mControllerBitmap.getHeight()/2, null);
                                mPasteImv.invalidate();
                                // The last point advances only when the move is applied, so steps
                                // under the threshold add up rather than being dropped.
                                mLastPointx = curPointx;
                                mLastPointy = curPointy;
                            }
                        }
                        else if (currentTouch == MORE_TOUCH && mInZoom) {
                            // Pointer indices 0 and 1 are read, so only the first two fingers
                            // steer the gesture.
                            float x0 = (event.getX(0) - offsetX)/scaleFactor;
                            float y0 = (event.getY(0) - offsetY)/scaleFactor;
                            float x1 = (event.getX(1) - offsetX)/scaleFactor;
                            float y1 = (event.getY(1) - offsetY)/scaleFactor;
                            float deltxn = x0 - x1;
                            float deltyn = y0 - y1;
                            dist2 = (float)Math.sqrt(deltxn * deltxn + deltyn * deltyn);
                            angle2 = (float)Math.toDegrees(Math.atan2(deltyn, deltxn));
                            // Both operations are post-applied, acting in background coordinates
                            // around the fixed finger midpoint. Fingers moving from 200 to 220
                            // pixels apart scale by 1.1, and the line between them turning from 30
                            // to 35 degrees rotates by 5 degrees.
                            mMatrix.postScale(dist2/dist1, dist2/dist1, mZoomCenterx, mZoomCentery);
                            mMatrix.postRotate(angle2-angle1, mZoomCenterx, mZoomCentery);
                            mMatrix.mapPoints(newPoints, originalPoints);
                            mMatrix.mapRect(newRectF, originalRectF);
                            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            mCanvas.drawBitmap(mBackGoundBmp, 0, 0, null);
                            mCanvas.drawBitmap(mCutPicBmp, mMatrix, null);
                            mCanvas.drawLine(newPoints[0], newPoints[1], newPoints[2], newPoints[3], mBroadPaint);
                            mCanvas.drawLine(newPoints[2], newPoints[3], newPoints[4], newPoints[5], mBroadPaint);
                            mCanvas.drawLine(newPoints[4], newPoints[5], newPoints[6], newPoints[7], mBroadPaint);
                            mCanvas.drawLine(newPoints[6], newPoints[7], newPoints[0], newPoints[1], mBroadPaint);
                            mCanvas.drawBitmap(mControllerBitmap, newPoints[4]-mControllerBitmap.getWidth()/2,
                                    newPoints[5]-mControllerBitmap.getHeight()/2, null);
                            mPasteImv.invalidate();
                            dist1 = dist2;
                            angle1 = angle2;
                        }
                        else if (currentTouch == ONE_TOUCH && mInZoom) {
                            float curPointx = (event.getX() - offsetX)/scaleFactor;
                            float curPointy = (event.getY() - offsetY)/scaleFactor;
                            float deltx = curPointx - newPoints[8];
                            float delty = curPointy - newPoints[9];
                            dist2 = (float)Math.sqrt(deltx * deltx + delty * delty);
                            angle2 = (float)Math.toDegrees(Math.atan2(delty, deltx));
                            mMatrix.postScale(dist2/dist1, dist2/dist1, newPoints[8], newPoints[9]);
                            mMatrix.postRotate(angle2-angle1, newPoints[8], newPoints[9]);
                            mMatrix.mapPoints(newPoints, originalPoints);
                            mMatrix.mapRect(newRectF, originalRectF);
                            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            mCanvas.drawBitmap(mBackGoundBmp, 0, 0, null);
                            mCanvas.drawBitmap(mCutPicBmp, mMatrix, null);
                            mCanvas.drawLine(newPoints[0], newPoints[1], newPoints[2], newPoints[3], mBroadPaint);
                            mCanvas.drawLine(newPoints[2], newPoints[3], newPoints[4], newPoints[5], mBroadPaint);
                            mCanvas.drawLine(newPoints[4], newPoints[5], newPoints[6], newPoints[7], mBroadPaint);
                            mCanvas.drawLine(newPoints[6], newPoints[7], newPoints[0], newPoints[1], mBroadPaint);
                            mCanvas.drawBitmap(mControllerBitmap, newPoints[4]-mControllerBitmap.getWidth()/2,
                                    newPoints[5]-mControllerBitmap.getHeight()/2, null);
                            mPasteImv.invalidate();
                            dist1 = dist2;
                            angle1 = angle2;
                        }
                        break;
                    // Lifting the last finger ends any move or resize.
                    case MotionEvent.ACTION_UP :
                        mInMove = false;
                        mInZoom = false;
                        break;
                    // Starts a two-finger gesture wherever the fingers are; unlike ACTION_DOWN
                    // there is no hit test against the cut-out.
                    case MotionEvent.ACTION_POINTER_DOWN :
                        System.out.println("ACTION_POINTER_DOWN");
                        float point1x = (event.getX(0) - offsetX)/scaleFactor;
                        float point1y = (event.getY(0) - offsetY)/scaleFactor;
                        float point2x = (event.getX(1) - offsetX)/scaleFactor;
                        float point2y = (event.getY(1) - offsetY)/scaleFactor;
                        float deltx = point1x - point2x;
                        float delty = point1y - point2y;
                        dist1 = (float)Math.sqrt(deltx * deltx + delty * delty);
                        angle1 = (float)Math.toDegrees(Math.atan2(delty, deltx));
                        mZoomCenterx = (point1x + point2x) / 2;
                        mZoomCentery = (point1y + point2y) / 2;
                        currentTouch = MORE_TOUCH;
                        mInZoom = true;
                        break;
                    // Both flags clear when either finger lifts, so the remaining finger does not
                    // carry on moving or scaling until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP :
                        mInMove = false;
                        mInZoom = false;
                        break;
                }
                // Returning true for every action keeps the view receiving the rest of each
                // gesture's events.
                return true;
            }
        });

        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Redrawn without outline and handle so the saved image contains only the two
                // pictures.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.drawBitmap(mBackGoundBmp, 0, 0, null);
                mCanvas.drawBitmap(mCutPicBmp, mMatrix, null);
                // This sets mSaveFilePath, which the gallery scan and the SaveActivity extra both
                // read, so it must run first; it leaves it null when the write fails.
                bmp2JpgFile(mCanvasBmp);
                if (mSaveFilePath == null) {
                    return;
                }
                galleryAddPic(mPasteImv.getContext(), mSaveFilePath);
                Intent intentSave = new Intent(PasteActivity.this, SaveActivity.class);
                intentSave.putExtra("SavedFile", mSaveFilePath);
                PasteActivity.this.finish();
                // finish() removes this screen from the back stack, so back from SaveActivity does
                // not return here.
                startActivity(intentSave);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to MainActivity with no extras, discarding the current placement.
                Intent intent = new Intent(PasteActivity.this, MainActivity.class);
                PasteActivity.this.finish();
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to CopyActivity with the cut-out and source paths so it can reload them;
            // the background path is not passed.
            Intent intent = new Intent(PasteActivity.this, CopyActivity.class);
            intent.putExtra("PicCutOut", mCutPicPath);
            intent.putExtra("PictoBeCut", mPicTobeCutPath);
            PasteActivity.this.finish();
            startActivity(intent);
        }
        // super is still called for every item, including after handling home.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three plain rotation values
     * give a nonzero result; a missing tag, any other value, or an IOException while reading gives
     * 0.
     */
    public static float readPictureDegree(String path) {
        float degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a bitmap rotated by degree around the origin, with the filter flag set for smoother
     * sampling; createBitmap sizes the result to the rotated bounds.
     */
    public static Bitmap rotatingImageView(float degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    private void bmp2JpgFile(final Bitmap bitmap) {
        // Writes into a folder under the external storage root; the name holds the current time to
        // the second, so two saves within one second produce the same name and the second write
        // overwrites the first file.
        String msdPicStoragePath = Environment.getExternalStorageDirectory().toString();
        System.out.println(msdPicStoragePath);
        File savePath = new File(msdPicStoragePath + "/CutMeOut/");
        if (!savePath.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, opening the
            // stream throws FileNotFoundException, which the catch below handles.
            savePath.mkdirs();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = dateFormat.format(new Date());
        String picFileName = "CutMeOut" + date + ".jpg";
        File fileSave = new File(msdPicStoragePath + "/CutMeOut/", picFileName);
        // The path is assigned before writing and cleared again when the write fails.
        mSaveFilePath = fileSave.getAbsolutePath();
        System.out.println("mSaveFilePath = " + mSaveFilePath);
        try {
            FileOutputStream fos = new FileOutputStream(fileSave);
            // JPEG at quality 80; any transparency in the canvas bitmap is dropped by the format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mSaveFilePath = null;
            Toast.makeText(PasteActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            mSaveFilePath = null;
            Toast.makeText(PasteActivity.this, "Save Failed", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Broadcasts a media scan request for the file URI so gallery apps pick up the new picture.
     */
    private void galleryAddPic(Context context, String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(path);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }
}
