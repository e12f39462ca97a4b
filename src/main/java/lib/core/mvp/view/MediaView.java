package lib.core.mvp.view;

import java.util.List;

import lib.core.model.MediaDir;

/** What MediaPresenter tells its screen (written from SelectMediaActivity2's overrides). */
public interface MediaView {
    void onSuccess(List<MediaDir> data);

    void showLoading();
}
