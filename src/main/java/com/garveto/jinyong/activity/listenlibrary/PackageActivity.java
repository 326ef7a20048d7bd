/*
 * Shows one book package: a header with the first book's cover, the package title, its price, the
 * struck-through full price and the description, followed by the package's books in a list. The
 * package arrives as the PACKAGE extra, and PackageAdapter renders its books. The class fills in
 * BaseActivity's hooks for the layout id, the title bar and initialisation.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.adapter.PackageAdapter;
import com.garveto.jinyong.to.PackageTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

public class PackageActivity extends BaseActivity {

    @ViewInject(R.id.ptrelv_my_editors_picks)
    private PullToRefreshListView ptrelv_my_editors_picks;

    private PackageAdapter adapter;

    private PackageTo mPackagesBean;

    @Override
    public int getContentLayoutId() {
        // The layout is shared with the editors' picks screen, which is why the list field carries
        // that name.
        return R.layout.activity_editors_picks;
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.package_detail), R.color.font_0)
                .showBackButton(1)
                .setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // The PACKAGE extra must be present, because the following lines dereference it.
        mPackagesBean = (PackageTo) getIntent().getSerializableExtra("PACKAGE");

        // application is inherited from BaseActivity and passed through to the adapter.
        adapter = new PackageAdapter(this, mPackagesBean.getBooks(), application);
        View headerView = View.inflate(this, R.layout.package_header, null);

        initHeaderView(headerView);
        // The header is added before setAdapter, since older ListView versions reject headers
        // added after an adapter is set.
        ptrelv_my_editors_picks.getRefreshableView().addHeaderView(headerView);

        // Pull-to-refresh is turned off because the package contents are fixed once passed in.
        ptrelv_my_editors_picks.setMode(PullToRefreshBase.Mode.DISABLED);
        ptrelv_my_editors_picks.setAdapter(adapter);

        // Positions given to this listener count the header row, so they do not index getBooks()
        // directly.
        ptrelv_my_editors_picks.setOnItemClickListener(getItemClick());
    }

    private void initHeaderView(View headerView) {
        ImageView package_image = (ImageView) headerView.findViewById(R.id.package_image);
        TextView packages_title = (TextView) headerView.findViewById(R.id.packages_title);
        TextView packages_price = (TextView) headerView.findViewById(R.id.packages_price);
        TextView packages_pre_size = (TextView) headerView.findViewById(R.id.packages_pre_size);
        TextView package_descriptor = (TextView) headerView.findViewById(R.id.package_descriptor);

        // The header image is the first book's cover, so the package needs at least one book.
        ImageLoaderUtils.display(this, package_image, mPackagesBean.getBooks().get(0).getCover());

        packages_title.setText(mPackagesBean.getTitle());
        // String concatenation produces text, so setText shows the number instead of treating it
        // as a resource id.
        packages_price.setText(mPackagesBean.getPrice()+"");

        // label_price is formatted with the full price, which then appears struck through next to
        // the package price.
        packages_pre_size.setText(String.format(getString(R.string.label_price), mPackagesBean.getFull_price()));
        // OR-ing keeps the paint's existing flags and only adds strike-through.
        packages_pre_size.getPaint().setFlags(packages_pre_size.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        package_descriptor.setText(mPackagesBean.getDescriptor());
    }

    private OnItemClickListener getItemClick() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        };
    }

}
