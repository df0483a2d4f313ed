/*
 * One page of a picture viewer: newInstance stores the image address in the fragment's arguments,
 * and onCreateView reads it back and passes it, with the application's shared display options, to
 * ImageLoader.
 */
package com.zalravia.zjyg.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zalravia.zjyg.R;
import com.zalravia.zjyg.application.MyApplication;
import com.zalravia.zjyg.data.Constants;

/**
 * 查看图片的一页
 */
public class PictureFragment extends Fragment {

    /** url: an address that ImageLoader reads (file://, http://, drawable://). */
    public static PictureFragment newInstance(String url) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        // The framework keeps the arguments when it re-creates the fragment, so the address
        // survives a rotation or a restore.
        args.putString(Constants.URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be an ImageView; attachToRoot is false because the container adds
        // the returned view itself.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_picture, container, false);
        ImageLoader.getInstance().displayImage(getArguments().getString(Constants.URL), new ImageViewAware(imageView),
                ((MyApplication) getActivity().getApplication()).getOptions());
        return imageView;
    }
}
