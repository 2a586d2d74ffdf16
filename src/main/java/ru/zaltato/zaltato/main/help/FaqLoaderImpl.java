package ru.zaltato.zaltato.main.help;

import android.content.Context;

import g.b_2;
import g.d_2;
import g.r;
import g.s;
import g.x.a.a_2;

import java.io.IOException;
import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.NetworkUtils;

/**
 * Fetches the FAQ list and reports loading, content or errors back through the presenter.
 */
public class FaqLoaderImpl implements FaqLoader {

    final FaqPresenter presenter;
    private b_2<FaqResponsePOJO> call;

    FaqLoaderImpl(FaqPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void cancelLoad() {
        // Does nothing before the first loadFaq, while call is still null.
        if (call != null && call.t()) call.cancel();
    }

    @Override
    public void loadFaq() {
        presenter.showLoading();
        Context context = presenter.getSafeContext();
        // Without a context, no request is made and no message is shown.
        if (context==null) return;
        if (NetworkUtils.isNetworkAvailable(context)) {
            s.b_2 builder = new s.b_2();
            // The base address comes from the main_api string resource. The request builder is
            // rebuilt on every load.
            builder.a(context.getResources().getString(R.string.main_api));
            builder.a(a_2.a());
            ApiRequestInterface apiRequestInterface = builder.a().a(ApiRequestInterface.class);
            // Each load overwrites call, so cancelLoad reaches only the latest request.
            call = apiRequestInterface.getFaq("faq");
            call.a(new d_2<FaqResponsePOJO>() {
                @Override
                public void a(b_2<FaqResponsePOJO> call, r<FaqResponsePOJO> response) {
                    try {
                        presenter.getLogTag();
                        response.f().toString();
                        // Any type other than "success" shows the data error toast instead of
                        // items.
                        if (response.a().getType().equalsIgnoreCase("success")) {
                            List<FaqResponsePOJO.Item> items = response.a().getData().getItems();
                            presenter.showFaqItems(items);
                            presenter.showContent();
                        } else {
                            presenter.showToast(R.string.error_data_error);
                            presenter.getLogTag();
                            response.c().q();
                        }
                    } catch (NullPointerException | c.a.c.r | IllegalStateException | IOException e) {
                        presenter.getLogTag();
                        e.getMessage();
                        presenter.showToast(R.string.error_data_error);
                    }
                }

                @Override
                public void a(b_2<FaqResponsePOJO> call, Throwable t) {
                    if (!call.s()) {
                        presenter.getLogTag();
                        call.p().g().toString();
                        t.getMessage();
                        presenter.showToast(R.string.error_data_error);
                    }
                }
            });
        } else {
            // With no network, only a toast is shown and no request is made.
            presenter.showToast(R.string.msg_no_internet_connection);
        }
    }
}
