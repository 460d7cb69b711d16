/*
 * Loader that claims the trial-task coins for one game by posting its gameId, then delivers the
 * parsed ReceiveCoinsBean, or null if anything throws.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.ixtatec.assistant.sdk.biz.mine.task.beans.ReceiveCoinsBean;

import org.json.JSONObject;

public class ReceiveCoinsLoader extends AsyncTaskLoader{

    private Bundle params;

    public ReceiveCoinsLoader(Context context, Bundle args) {
       super(context);
       // The Bundle is kept and read only when the background load runs, so later changes to it
       // affect the request.
       this.params = args;
       forceLoad();
   }

   public ReceiveCoinsBean receiveCoins(){
       ReceiveCoinsBean receiveCoinsBean = null;
       try {
           JSONObject jsonObject = new JSONObject();
           // A missing gameId is sent as an empty string rather than omitted.
           jsonObject.put("gameId",params.getString("gameId",""));
           String response = ApiClient.postJson("/boxv2/trial_task/receive",jsonObject.toString());
           receiveCoinsBean = JsonUtils.fromJson(response,ReceiveCoinsBean.class);
       }catch (Exception e){
           e.printStackTrace();
       }
       return receiveCoinsBean;
   }

    @Override
    public Object loadInBackground() {
        return receiveCoins();
    }
}
