/*
 * Stores one test-or-production flag through SharedPreferencesUtils under a single key. getIsTest
 * reads the flag and returns false when nothing is stored yet. setIsTest reads the stored object,
 * changes the flag and writes the whole object back.
 */
package net.garletor.garletor.model;

import net.garletor.garletor.GarletorApplication;
import net.garletor.garletor.constant.AppConstants;
import net.garletor.garletor.tools.SharedPreferencesUtils;

public class ApiEnvironmentModel {
    public boolean isTest = false;

    public static boolean getIsTest(){
        ApiEnvironmentModel model = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.apiEnvironmentKey, ApiEnvironmentModel.class);
        if(model!=null){
            return model.isTest;
        } else {
            return false;
        }
    }

    public static void setIsTest(boolean isTest){
        ApiEnvironmentModel model = SharedPreferencesUtils.get(GarletorApplication.context, AppConstants.apiEnvironmentKey, ApiEnvironmentModel.class);
        if(model==null){
            // On the first write nothing is stored, so a fresh instance starts from the default.
            model = new ApiEnvironmentModel();
        }
        model.isTest = isTest;
        SharedPreferencesUtils.set(GarletorApplication.context, AppConstants.apiEnvironmentKey,model);
    }
}
