/*
 * Pages through full-screen zoomable images, one per path in the list. For each page,
 * instantiateItem inflates the image layout. It then either decodes a local file at reduced size
 * or asks the hosting BaseActivity to load a remote image by file name. The layout is added to the
 * pager and also returned as the page's key.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.seltavik.cg.activity.BaseActivity;
import com.seltavik.cg.carcassonne.R;
import com.seltavik.cg.helper.CustomViewPager;
import com.seltavik.cg.helper.TouchImageView;

import app.data.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class FullscreenImageAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    String source;

    CustomViewPager viewPager;

    ArrayList<String> imagePaths;

    // constructor
    public FullscreenImageAdapter(Context context, ArrayList<String> imagepaths , String source,CustomViewPager viewPager) {
        // The context must be an Activity for this cast, and a BaseActivity whenever source is
        // anything other than fromTravelogue.
        this.activity = (Activity) context;
        this.viewPager = viewPager;
        this.imagePaths = imagepaths;
        this.source = source;
    }

    @Override
    public int getCount() {
        return this.imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // TouchImageView keeps the pager in a static field, so every page creation sets it to this
        // adapter's pager.
        TouchImageView.viewPager = viewPager;
        TouchImageView imgDisplay;

        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout = this.inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);

        // The comparison ignores case; any other value takes the remote branch.
        if(source.equalsIgnoreCase("fromTravelogue")){
            try{
                Bitmap bitmap = decodeSampledBitmap(new File(this.imagePaths.get(position)));
                imgDisplay.setImageBitmap(bitmap);
            }
            catch (OutOfMemoryError e){
                e.printStackTrace();
            }

        }else {
            ((BaseActivity) this.activity).loadImageWithPicasso(this.activity,
                    imgDisplay, getFileName(this.imagePaths.get(position)),
                    AppConfig.basePath + "category/" + getFileName(this.imagePaths.get(position)),false);
        }

        ((ViewPager) container).addView(viewLayout);

        return viewLayout;
    }
    /**
     * Returns the text after the last slash, e.g. a/b/c.jpg gives c.jpg; with no slash,
     * lastIndexOf returns -1 and the whole string comes back.
     */
    private String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1);
    }
    private Bitmap decodeSampledBitmap(File file) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass only reads the image dimensions into options, without allocating
            // pixels.
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);

            // Calculate inSampleSize

            int scale = 1;
            // Doubles the sample size while both halved dimensions stay at least 550. For example,
            // 2400x1800 passes at scale 1 (1200 by 900), so scale becomes 2; the next check gives
            // 600 by 450, 450 fails, and the image is decoded at half size.
            while (options.outWidth / scale / 2 >= 550
                    && options.outHeight / scale / 2 >= 550) {
                scale *= 2;
            }
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            return bitmap;
        } catch (FileNotFoundException e) {
            // A missing file yields null, which the caller passes straight to setImageBitmap.
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }
}
