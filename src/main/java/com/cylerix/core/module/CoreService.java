/*
 * Central service through which the rest of the app reaches its feature modules: account, login,
 * payment, media, templates and the like. Each getter asks the base class's getModule for the
 * module registered under its class. The database module is the exception: this class builds it
 * once with createModule and keeps it in a volatile field. A single instance is cached in a static
 * field after the first getService lookup.
 */
package com.cylerix.core.module;

import com.cylerix.core.IAppServiceManager;
import com.cylerix.core.module.account.AccountModule;
import com.cylerix.core.module.account.DbModule;
import com.cylerix.core.module.account.LoginModule;
import com.cylerix.core.module.audio.MusicModule;
import com.cylerix.core.module.base.BaseModuleService;
import com.cylerix.core.module.benefit.BenefitModule;
import com.cylerix.core.module.effect.EffectModule;
import com.cylerix.core.module.filter.FilterModule;
import com.cylerix.core.module.material.MaterialModule;
import com.cylerix.core.module.msg.MessageModule;
import com.cylerix.core.module.notify.NotifyModule;
import com.cylerix.core.module.pay.PayModule;
import com.cylerix.core.module.record.RecordModule;
import com.cylerix.core.module.shopping.ShoppingModule;
import com.cylerix.core.module.sticker.StickerModule;
import com.cylerix.core.module.template.TemplateModule;
import com.cylerix.core.module.text.TextModule;
import com.cylerix.core.module.transition.TransitionModule;
import com.cylerix.core.module.works.WorksModule;

public class CoreService extends BaseModuleService {
    /**
     * Filled on the first getInstance call and returned afterwards without another lookup.
     */
    public static CoreService instance;

    public static CoreService getInstance(){
        if(null == instance){
            instance = getService(CoreService.class);
        }
        return instance;
    }

    @Override
    public void init(IAppServiceManager serviceManager) {
        super.init(serviceManager);
        serviceManager.isStarted();
    }

    /**
     * volatile so that the double-checked lock in getDbModule publishes the finished module to
     * other threads.
     */
    public volatile DbModule dbModule;

    /**
     * This and the other plain getters delegate to getModule by class and add no caching of their
     * own.
     */
    public AccountModule getAccountModule() {
        return getModule(AccountModule.class);
    }

    public BenefitModule getBenefitModule() {
        return getModule(BenefitModule.class);
    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the module exists,
     * and the second test under the lock stops two threads from both calling createModule.
     */
    public DbModule getDbModule() {
        if (null == dbModule) {
            // The monitor is the DbModule class object, shared with any other code that locks on
            // it.
            synchronized (DbModule.class) {
                if (null == dbModule) {
                    dbModule = createModule(DbModule.class);
                }
            }
        }
        return dbModule;
    }

    public EffectModule getEffectModule() {
        return getModule(EffectModule.class);
    }

    public FilterModule getFilterModule() {
        return getModule(FilterModule.class);
    }

    public LoginModule getLoginModule() {
        return getModule(LoginModule.class);
    }

    public MaterialModule getMaterialModule() {
        return getModule(MaterialModule.class);
    }

    public MessageModule getMessageModule() {
        return getModule(MessageModule.class);
    }

    public MusicModule getMusicModule() {
        return getModule(MusicModule.class);
    }

    public NotifyModule getNotifyModule() {
        return getModule(NotifyModule.class);
    }

    public PayModule getPayModule() {
        return getModule(PayModule.class);
    }

    public RecordModule getRecordModule() {
        return getModule(RecordModule.class);
    }

    public ShoppingModule getShoppingModule() {
        return getModule(ShoppingModule.class);
    }

    public StickerModule getStickerModule() {
        return getModule(StickerModule.class);
    }

    public TemplateModule getTemplateModule() {
        return getModule(TemplateModule.class);
    }

    public TextModule getTextModule() {
        return getModule(TextModule.class);
    }

    public TransitionModule getTransitionModule() {
        return getModule(TransitionModule.class);
    }

    public WorksModule getWorksModule() {
        return getModule(WorksModule.class);
    }

}
