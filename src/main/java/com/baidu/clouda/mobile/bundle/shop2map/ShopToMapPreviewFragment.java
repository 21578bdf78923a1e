/*
 * Shows a preview card with the current ZhiDa entity's logo, title and summary. buildSelfContent
 * inflates the layout, injects the three views, fetches the current entity once from ZhiDaHelper
 * and passes it to ZhiDaHelper's logo, title and summary helpers. Each view is filled only if its
 * injection succeeded.
 */
package com.baidu.clouda.mobile.bundle.shop2map;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ShopToMapPreviewFragment extends FrwFragment {

    @ViewInject(R.id.zdh_icon)
    private ImageView iconView;
    @ViewInject(R.id.zdh_name)
    private TextView nameView;
    @ViewInject(R.id.zdh_content)
    private TextView contentView;
    /**
     * A snapshot taken when the content is built; later changes to the current entity show up only
     * after a rebuild.
     */
    private SimpleZhiDaEntity zhiDaEntity;
    private Context context;

    @Override
    protected void buildSelfContent() {
        context = getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        mFragmentView = inflater.inflate(R.layout.fragment_slidr_shop2map_preview, null);
        ViewUtils.inject(this, mFragmentView);

        // Fetched after injection and before any view is filled, because all three views derive
        // from this one entity.
        zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);

        if (iconView != null) {
            // The logo URL is handed to the shared image loader, which fills iconView.
            ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(zhiDaEntity), iconView);
        }

        if (nameView != null) {
            nameView.setText(ZhiDaHelper.getZhiDaTitle(context, zhiDaEntity));
        }

        if (contentView != null) {
            contentView.setText(ZhiDaHelper.getZhiDaSummary(context, zhiDaEntity));
        }

    }

}
