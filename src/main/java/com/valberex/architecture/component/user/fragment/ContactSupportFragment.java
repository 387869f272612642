/*
 * Asks the server for the current user through UserModel's self link, then hands the support
 * e-mail, the URL and a short details text to the presenter. If the request fails, the details are
 * built from the user already held in UserModel, so the contact options are shown either way.
 */
package com.valberex.architecture.component.user.fragment;

import com.valberex.architecture.component.network.HeaderHelper;
import com.valberex.architecture.component.network.network.GetRequest;
import com.valberex.architecture.component.network.network.VolleyHandler;
import com.valberex.architecture.component.shared.BaseControllerFragment;
import com.valberex.architecture.component.user.repository.domain.User;
import com.valberex.architecture.component.user.repository.model.UserModel;
import com.valberex.architecture.component.user.repository.model.UserVehicleModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Contact support: fetches the user afresh and offers the support e-mail and web page with the
 * user's and the vehicle's details.
 */
@EFragment
public class ContactSupportFragment extends BaseControllerFragment<Object, ContactSupportViewPresenter> {

    @Bean
    UserModel userModel;
    @Bean
    UserVehicleModel userVehicleModel;
    @Bean
    VolleyHandler volleyHandler;
    @Bean
    HeaderHelper headerHelper;

    @Override
    protected void bindModels() {
    }

    /**
     * The fetched user is used only for the details text; it is not written back into UserModel.
     */
    public void contactSupport(String email, String url) {
        volleyHandler.getRequestQueue().add(new GetRequest<>(userModel.getSelfUrl(), User.class, headerHelper.getHeaders(),
                user -> getPresenter().showContactOptions(email, url, details(user)),
                (error, requestError) -> getPresenter().showContactOptions(email, url, details(userModel.getData()))));
    }

    /**
     * With a user named N with e-mail E and no vehicle loaded, the result is "User: N <E>", a
     * newline, then "Vehicle: -". A null user gives "User: -".
     */
    private String details(User user) {
        String vehicle = userVehicleModel.isDataAvailable() ? userVehicleModel.getData().getChipId() : "-";
        return "User: " + (user == null ? "-" : user.getName() + " <" + user.getEmail() + ">") + "\nVehicle: " + vehicle;
    }
}
