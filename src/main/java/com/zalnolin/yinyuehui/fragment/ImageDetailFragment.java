/*
 * Shows one image from a URL with zoom, a loading spinner and tap-to-close. newInstance stores the
 * URL in the arguments and onCreate reads it back. onCreateView builds the ImageView and its
 * PhotoViewAttacher, and onActivityCreated starts the Glide load, which needs those views to exist
 * already. The Glide listener hides the spinner on either outcome and, on success, has the
 * attacher update.
 */
package com.zalnolin.yinyuehui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.zalnolin.yinyuehui.base.MusicApp;
import com.wanlian.yinyuehui.R;

public class ImageDetailFragment extends Fragment {

    private String imageUrl;
    private ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;
    private ProgressBar progressBar;

    /**
     * Putting the URL in the arguments lets it survive the fragment being recreated, since
     * onCreate reads it from there again.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadImage();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments imageUrl is null.
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(com.shuyu.waveview.R.id.image);
        // The attacher adds zoom and pan on top of the plain ImageView and must exist before
        // loadImage calls update on it.
        photoViewAttacher = new PhotoViewAttacher(imageView);

        photoViewAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // A tap on the photo closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);

        return v;
    }

    private void loadImage() {
        // The spinner stays visible until a callback below hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Glide is bound to the application context, so the request is not tied to this fragment's
        // lifecycle.
        Glide.with(MusicApp.getInstance())
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // update has the attacher refresh its zoom state for the image.
                        photoViewAttacher.update();
                        // Returning false lets Glide still put the drawable into imageView itself.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // On failure no placeholder is set here; false leaves the error to Glide's
                        // own handling.
                        return false;
                    }
                })
                .into(imageView);
    }
}
