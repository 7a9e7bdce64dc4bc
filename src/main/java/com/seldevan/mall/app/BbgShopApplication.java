/*
 * Runs at process start. It first performs the base application setup, then initialises Dhroid.
 * Next it registers two singletons in Dhroid's IoC container: DialogImpl as the implementation of
 * IDialog, and AsynImageLoader under the name "imageLoader". Finally it gives MapUtil the app
 * resources. getBbgConfig hands the base class the shared AppContext.config.
 */
package com.seldevan.mall.app;

import com.seldevan.common.util.BbgApplication;
import com.seldevan.common.util.BbgConfigCommon;
import com.seldevan.mall.utils.AsynImageLoader;
import com.seldevan.mall.utils.MapUtil;

import net.duohuo.dhroid.Dhroid;
import net.duohuo.dhroid.dialog.DialogImpl;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.Instance;
import net.duohuo.dhroid.ioc.IocContainer;

public final class BbgShopApplication extends BbgApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Dhroid.init(this);

        IocContainer.getShare().bind(DialogImpl.class)
                .to(IDialog.class).scope(Instance.InstanceScope.SCOPE_SINGLETON);

        IocContainer
                .getShare()
                .bind(AsynImageLoader.class)
                .name("imageLoader")
                .scope(Instance.InstanceScope.SCOPE_SINGLETON);

        MapUtil.getIns().setResources(this.getResources());
    }

    @Override
    protected BbgConfigCommon getBbgConfig() {
        return AppContext.config;
    }
}
