/*
 * Lets the user place a four-corner outline over a photo and flattens that area into a straight
 * rectangle. detectCorners fits the shared bitmap into the holder layout and shows it. It then
 * searches a downscaled copy for a large, convex, nearly right-angled quad, scales it back and
 * seeds the PolygonView, falling back to the full image corners. The rotate buttons rerun
 * detection on a rotated copy. The enhance button maps the polygon to bitmap pixels and warps it.
 * It then scales the result to 1080 wide off the UI thread, hands it over through
 * FileStorage.bitmap and opens ImageEnhanceActivity.
 */
package com.telrorix.indiadocscanner;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.images.CropRunnable;
import app.images.storage.FileStorage;
import app.images.processing.ImageProcessor;
import app.shared.core.util.opencv.BitmapUtils;

import com.telrorix.indiadocscanner.models.PolygonView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageCropActivity extends Activity {

    public ImageButton rotateLeftButton, rotateRightButton;
    public FrameLayout holderLayout;
    public Button enhanceButton;
    public ImageProcessor imageProcessor;
    public PolygonView polygonView;
    public Bitmap bitmap;
    public ProgressDialog progressDialog ;

    public View.OnClickListener cropClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<Integer, PointF> points = polygonView.getPoints();

            // Polygon points are in the image view's coordinates, so each is scaled by bitmap size
            // over view size; a 2000-pixel-wide bitmap in a 1000-wide view gives xRatio 2, turning
            // x 150 into 300.
            float xRatio = ((float) bitmap.getWidth()) / imageView.getWidth();
            float yRatio = ((float) bitmap.getHeight()) / imageView.getHeight();

            float x1 = (points.get(0).x) * xRatio;
            float x2 = (points.get(1).x) * xRatio;
            float x3 = (points.get(2).x) * xRatio;
            float x4 = (points.get(3).x) * xRatio;
            float y1 = (points.get(0).y) * yRatio;
            float y2 = (points.get(1).y) * yRatio;
            float y3 = (points.get(2).y) * yRatio;
            float y4 = (points.get(3).y) * yRatio;
            if (imageProcessor == null) throw new NullPointerException();
            Mat original = BitmapUtils.toMat(bitmap);
            // output size from the selected corners
            float bottomWidth = (float) Math.sqrt(Math.pow((x4 - x3), 2) + Math.pow((y4 - y3), 2));
            float topWidth = (float) Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
            float minWidth = Math.min(bottomWidth, topWidth);
            float rightHeight = (float) Math.sqrt(Math.pow((x2 - x4), 2) + Math.pow((y2 - y4), 2));
            float leftHeight = (float) Math.sqrt(Math.pow((x1 - x3), 2) + Math.pow((y1 - y3), 2));
            float minHeight = Math.min(rightHeight, leftHeight);
            Mat output = Mat.zeros(new Size(minWidth, minHeight), CvType.CV_8UC4);
            // Output corners go in the order top-left, top-right, bottom-left, bottom-right,
            // pairing by index with polygon points 0 to 3, so both quads must keep the same order.
            Mat startM = new MatOfPoint2f(new Point(x1, y1), new Point(x2, y2), new Point(x3, y3), new Point(x4, y4));
            Mat endM = new MatOfPoint2f(new Point(0.0D, 0.0D), new Point(minWidth - 1, 0.0D),
                    new Point(0.0D, minHeight - 1), new Point(minWidth - 1, minHeight - 1));
            Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);
            // The transform maps the picked corners onto the output rectangle's corners, so the
            // selected area fills the whole output mat.
            Imgproc.warpPerspective(original, output, perspectiveTransform, output.size());
            final Bitmap cropped = BitmapUtils.toBitmap(output);

            // The dialog cannot be dismissed by the user, which blocks further taps while the
            // background scaling runs.
            progressDialog = new ProgressDialog(ImageCropActivity.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        Log.i("scaled ",cropped.getWidth() + "-h-" + cropped.getHeight());
                        int width = 1080;
                        // Height keeps the aspect ratio at a fixed width of 1080; a 540 by 700
                        // crop becomes 1080 by 1400.
                        int height = (int)((double)width/cropped.getWidth()*cropped.getHeight());
                        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        scaled.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        // The scaled copy is handed to the next screen through this static slot
                        // rather than the intent.
                        FileStorage.bitmap = scaled;
                        Log.i("scaled ", FileStorage.bitmap.getWidth() + "-h-" + FileStorage.bitmap.getHeight());

                        cropped.recycle();
                        progressDialog.dismiss();
                    }catch (OutOfMemoryError error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                error.printStackTrace();
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Starting the next activity and touching the dialog happen on the UI thread
                    // after the background work succeeds.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(getApplicationContext(), ImageEnhanceActivity.class);
                            startActivity(i);
                            progressDialog.dismiss();
                        }
                    });
                }
            });

        }
    };

    public ImageView imageView;

    /**
     * Static and takes the activity explicitly, so callers such as the rotate handlers pass the
     * instance whose holderLayout, imageView, polygonView and imageProcessor it reads and updates.
     */
    public static void detectCorners(ImageCropActivity imageCropActivity, Bitmap bitmap) {

        int height = imageCropActivity.holderLayout.getHeight();
        int width = imageCropActivity.holderLayout.getWidth();

        Matrix matrix = new Matrix();
        // CENTER scales uniformly to fit the holder; a 3000 by 4000 bitmap in a 1080 by 1600
        // holder uses the smaller factor 0.36 and becomes 1080 by 1440.
        matrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height),
                Matrix.ScaleToFit.CENTER);

        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        imageCropActivity.imageView.setImageBitmap(mutableBitmap);
        // Corners are found in the coordinates of this displayed bitmap, which are also the
        // coordinates used by the fallback corners and the polygon view sizing below.
        Bitmap bitmap1 = ((BitmapDrawable) imageCropActivity.imageView.getDrawable()).getBitmap();

        if(imageCropActivity.imageProcessor==null) throw new NullPointerException();
        Mat bit_mat = BitmapUtils.toMat(bitmap1);

        // Detection runs with the longer side at 600 pixels; a 1200 by 900 bitmap uses ratio 0.5
        // and is searched at 600 by 450.
        double longerSide = Math.max(bit_mat.cols(), bit_mat.rows());
        double workingSize = 600D;
        double ratio = workingSize / longerSide;
        Size dsize = new Size(bit_mat.cols() * ratio, bit_mat.rows() * ratio);
        Mat resized_mat = new Mat(dsize, bit_mat.type());

        Imgproc.resize(bit_mat, resized_mat, dsize);

        Mat blurred = new Mat();
        // The median blur with aperture 9 smooths texture and noise so the edge and threshold
        // passes react mainly to larger outlines.
        Imgproc.medianBlur(resized_mat, blurred, 9);

        Mat cannied = new Mat(blurred.size(), CvType.CV_8UC1);
        Mat gray = new Mat();
        List contours = new ArrayList();
        List sortedRectangles = new ArrayList();

        List from = new ArrayList();
        from.add(blurred);
        List to = new ArrayList();
        to.add(cannied);


        int imageArea = resized_mat.rows() * resized_mat.cols();

        // Each colour channel is searched on its own, so a page edge that shows in only one
        // channel can still be found.
        for (int gray_iter = 0; gray_iter < 3; ++gray_iter) {
            // copy channel gray_iter of the blurred image into the single-channel mat
            int[] splitm = new int[]{gray_iter, 0};

            MatOfInt splitmat = new MatOfInt(splitm);
            Core.mixChannels(from, to, splitmat);

            for (int i = 0; i < 2; ++i) {
                if (i == 0) {
                    // Low Canny thresholds pick up faint edges, and the 3 by 3 dilation joins
                    // small breaks so outlines can close into contours.
                    Imgproc.Canny(cannied, gray, 10.0D, 20.0D);

                    Mat kernelMat = Mat.ones(new Size(3.0D, 3.0D), CvType.CV_8U);
                    Imgproc.dilate(gray, gray, kernelMat);
                } else {
                    // With i equal to 1 this integer expression evaluates to 255.
                    double thresh = (i + 1) * 255 / 2;
                    Imgproc.threshold(cannied, gray, thresh, 255.0D, Imgproc.THRESH_BINARY);
                }


                Mat hierarchyMat = new Mat();
                List<MatOfPoint> found = new ArrayList<MatOfPoint>();
                // RETR_LIST returns every contour without nesting, and CHAIN_APPROX_SIMPLE keeps
                // only the end points of straight runs.
                Imgproc.findContours(gray, found, hierarchyMat, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
                // The contours list is never cleared, so each pass re-tests every contour gathered
                // so far along with the new ones.
                contours.addAll(found);


                for (Iterator it = contours.iterator();it.hasNext();) {
                    Mat contour = (MatOfPoint) it.next();

                    MatOfPoint2f contourf = new MatOfPoint2f();
                    contour.convertTo(contourf, CvType.CV_32FC2);

                    double arclen = Imgproc.arcLength(contourf, true);

                    MatOfPoint2f approxCurve_temp = new MatOfPoint2f();
                    // The tolerance is 2 percent of the perimeter, so a contour 1000 pixels around
                    // is simplified with a 20-pixel tolerance.
                    Imgproc.approxPolyDP(contourf, approxCurve_temp, 0.02D * arclen, true);

                    MatOfPoint tmp_c = new MatOfPoint();
                    // An integer copy of the quad is kept for the convexity test below.
                    approxCurve_temp.convertTo(tmp_c, CvType.CV_32S);

                    if (approxCurve_temp.rows() != 4) continue;

                    double area = Math.abs(Imgproc.contourArea(approxCurve_temp));
                    // Only quads covering between 20 and 98 percent of the working image pass; at
                    // 600 by 450 that is above 54000 and below 264600 square pixels.
                    boolean tooSmall = area < 0.2D * imageArea;
                    boolean tooLarge = area > imageArea * 0.98D;

                    if (tooSmall || tooLarge || !Imgproc.isContourConvex(tmp_c)) continue;

                    double maxCosine = 0.0D, d;
                    Point[] tmp_contour = approxCurve_temp.toArray();
                    // The angles at vertices 1, 2 and 3 are checked, each using the absolute
                    // cosine between its two edges; the 1e-10 keeps a zero-length edge from
                    // dividing by zero.
                    for (int corner = 2; corner < 5; corner++) {

                        Point cur = tmp_contour[corner % 4];
                        Point ll = tmp_contour[corner - 2];
                        Point mm = tmp_contour[corner - 1];

                        d = Math.abs((cur.x - mm.x) * (ll.x - mm.x) + (cur.y - mm.y) * (ll.y - mm.y)) / Math.sqrt(((ll.x - mm.x) * (ll.x - mm.x) + (ll.y - mm.y) * (ll.y - mm.y)) * ((cur.x - mm.x) * (cur.x - mm.x) + (cur.y - mm.y) * (cur.y - mm.y)) + 1e-10);

                        maxCosine = Math.max(d, maxCosine);
                    }


                    // A cosine of 0.3 or more means an angle below about 73 or above about 107
                    // degrees, which rejects skewed shapes.
                    if (maxCosine >= 0.3D) continue;

                    sortedRectangles.add(approxCurve_temp);
                }
            }
        }

        MatOfPoint2f approxCurve;
        if(sortedRectangles.size()==0) approxCurve = null;
        else {
            // Only the first quad after sorting with the shared comparator is used.
            Collections.sort(sortedRectangles, ImageProcessor.contourComparator);
            approxCurve = (MatOfPoint2f) sortedRectangles.get(0);
            // Inverting the ratio maps the working-size corners back to the displayed bitmap;
            // ratio 0.5 becomes 2.
            ratio= 1.0D/ratio;
            Point[] tmp_conn = approxCurve.toArray();
            List points = Arrays.asList(tmp_conn);
            List resultantCorners = new ArrayList();
            for (Iterator it = points.iterator();it.hasNext();) {
                Point ref = (Point) it.next();
                resultantCorners.add(new Point(ref.x * ratio, ref.y * ratio));
            }
            approxCurve = new MatOfPoint2f();
            approxCurve.fromArray((Point[]) resultantCorners.toArray(new Point[0]));
        }

        List contoursn = new ArrayList();
        // When no quad was found, approxCurve is null and this call throws, so the catch leaves
        // contoursn empty.
        try {
            List sourcePoints = Arrays.asList(approxCurve.toArray());
            for (int i = 0; i < sourcePoints.size(); i++) {
                contoursn.add(new PointF((float) ((Point) sourcePoints.get(i)).x, (float) ((Point) sourcePoints.get(i)).y));
            }
            // each corner is added a second time
            for (int i = 0; i < sourcePoints.size(); i++) {
                contoursn.add(new PointF((float) ((Point) sourcePoints.get(i)).x, (float) ((Point) sourcePoints.get(i)).y));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map pointFMap = imageCropActivity.polygonView.getOrderedPoints(contoursn);

        // An invalid result is replaced by the full displayed bitmap, with corners ordered
        // top-left, top-right, bottom-left, bottom-right to match the warp in the crop handler.
        if (!imageCropActivity.polygonView.isValidShape(pointFMap)){
            pointFMap = new HashMap();

            pointFMap.put(0, new PointF(0, 0));
            pointFMap.put(1, new PointF(bitmap1.getWidth(), 0));
            pointFMap.put(2, new PointF(0, bitmap1.getHeight()));
            pointFMap.put(3, new PointF(bitmap1.getWidth(), bitmap1.getHeight()));
        }
        imageCropActivity.polygonView.setPoints(pointFMap);
        imageCropActivity.polygonView.setVisibility(View.VISIBLE);
        int padding = (int) imageCropActivity.getResources().getDimension(R.dimen.scanPadding);
        int paddingH = padding * 2;
        // The polygon view is sized to the displayed bitmap plus the scan padding on every side
        // and centred over it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bitmap1.getWidth() + paddingH, bitmap1.getHeight() + paddingH);
        layoutParams.gravity = Gravity.CENTER;
        imageCropActivity.polygonView.setLayoutParams(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        imageProcessor= new ImageProcessor();
        rotateLeftButton = findViewById(R.id.rotateleft);
        rotateRightButton = findViewById(R.id.rotateright);
        enhanceButton = findViewById(R.id.btnImageEnhance);
        holderLayout = findViewById(R.id.holderImageCrop);
        imageView= findViewById(R.id.imageViewcr);
        polygonView = findViewById(R.id.polygonView);
        // Work is posted to the holder layout rather than run here, so it runs after this call
        // returns and layout can take place first.
        holderLayout.post(new CropRunnable(this));
        enhanceButton.setOnClickListener(cropClickListener);

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detection runs on the rotated copy before the old bitmap is recycled, and the
                // field is then repointed so the crop handler warps the rotated image.
                Bitmap rotated= BitmapUtils.rotate(bitmap,90);
                detectCorners(ImageCropActivity.this,rotated);
                bitmap.recycle();
                System.gc();
                bitmap = rotated;
            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap rotated= BitmapUtils.rotate(bitmap,-90);
                detectCorners(ImageCropActivity.this,rotated);
                bitmap.recycle();
                System.gc();
                bitmap = rotated;
            }
        });




    }

    /**
     * Moves the handed-over bitmap into this activity and clears the static slot, so the slot does
     * not keep holding the same bitmap.
     */
    public static void loadBitmapFromStore(ImageCropActivity cropActivity) {
        if(cropActivity==null) throw new NullPointerException();
       cropActivity.bitmap = FileStorage.bitmap;
        FileStorage.bitmap=null;
    }

    @Override
    public void onBackPressed() {
        final Class activity;
        // A crop source of 5 is reset to 0 and leads back to ImagePreviewActivity with this screen
        // finished; any other value uses the default back behaviour.
        if(FileStorage.cropSource == 5){
            FileStorage.cropSource= 0;
            activity = ImagePreviewActivity.class;
            Intent intent = new Intent(this,activity);
            startActivity(intent);
            finish();
        } else super.onBackPressed();
    }

}
