/*
 * Keeps a list of IUserInstance listeners and fans login lifecycle events out to each one in
 * registration order. The holder-class idiom creates the singleton lazily on the first getInstance
 * call. The dispatch methods are package-private, so only classes in this package can raise these
 * events.
 */
package com.ixriza.sdk.user.base;

import com.ixriza.sdk.user.base.model.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class UserInstanceManager {

    private List<IUserInstance> userInstanceList;

    private static class InstanceHolder {
        private static final UserInstanceManager INSTANCE = new UserInstanceManager();
    }

    private UserInstanceManager(){
        userInstanceList = new ArrayList<>();
    }

    public static UserInstanceManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void registerUserInstance(IUserInstance userInstance){
        // Null listeners and ones already registered (compared with equals) are ignored, so each
        // listener is called at most once per event.
        if(userInstance != null && !userInstanceList.contains(userInstance)){
            userInstanceList.add(userInstance);
        }
    }

    void onBeforeLogin(){
        // A listener that throws stops the loop, and listeners registered after it miss the event.
        for(IUserInstance userInstance : userInstanceList){
            userInstance.onBeforeLogin();
        }
    }

    void onRemoteLoginSuccess(AccountInfo accountInfo){
        for(IUserInstance userInstance : userInstanceList){
            userInstance.onRemoteLoginSuccess(accountInfo);
        }
    }

    void onRemoteLoginFailed(){
        for(IUserInstance userInstance : userInstanceList){
            userInstance.onRemoteLoginFailed();
        }
    }

    void onRemoteVerifySessionIdFailed(String sessionId){
        for(IUserInstance userInstance : userInstanceList){
            userInstance.onRemoteVerifySessionIdFailed(sessionId);
        }
    }


}
