package com.garveto.jinyong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.lidroid.xutils.ViewUtils;
import com.garveto.jinyong.MyApplication;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the tab and password fragments: inflates the subclass's layout, injects its views and
 * keeps the application at hand. MainActivity registers the shown fragment as an observer.
 */
public abstract class BaseFragment extends Fragment implements Observer {

    public MyApplication application;
    private View view;

    public abstract int getResource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        application = (MyApplication) getActivity().getApplication();
        view = inflater.inflate(getResource(), container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * AQuery over this fragment's own views.
     */
    public AQuery getAquery() {
        return new AQuery(getActivity(), view);
    }

    public String getToken() {
        return MyApplication.getToken();
    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
