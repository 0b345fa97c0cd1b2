/*
 * Handles game commands that arrive as JSON strings with a "cmd" and an optional "data" object. It
 * runs network, server-time and patch-result checks, and the asynchronous checks reply through
 * NorroViaManager RPC calls made from OkHttp callbacks. On init it reads three debug flags from
 * the "ul_mc_config" preferences and stacks red tip lines in a centered vertical layout inside a
 * transparent full-screen overlay. That overlay is attached only when a flag is set. Init then
 * starts the forbidden-region check, which compares a location code fetched from a configured URL
 * against a configured list and shows an alert whose confirm button dispatches an exit event.
 */
package cn.norrovia.module.sdk;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.DialogUtils;
import cn.norrovia.utils.HttpUtils;
import cn.norrovia.utils.PreferenceUtils;
import cn.norrovia.utils.ResourceUtils;
import cn.norrovia.utils.StringResUtils;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import event.bus.core.EventDispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 默认模块，实现一些与游戏交互的常用的功能
 */
public class ULDefaultModule extends ULModuleBase {
	private final static String TAG = "ULDefaultModule";
	/**
	 * Full-screen transparent overlay, built in onInitModule and attached to the activity only
	 * when at least one debug flag is on.
	 */
	private RelativeLayout rl_layout;
	/**
	 * Vertical container centered in rl_layout; addTipText appends to it, so it must be created
	 * before any tip is added.
	 */
	private LinearLayout ll_layout;
	@Override
	public String handleCommand(String command) {
		// Unparseable input leaves this null and the method returns without acting; every path
		// returns null, so results go back only through RPC calls or dialogs.
		JsonObject jo_msg=null;
		try {
			jo_msg = JsonObject.readFrom(command);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(jo_msg==null){
			return null;
		}

		String str_cmd = ULTool.getJsonString(jo_msg, "cmd", "");
		// jo_data is null when "data" is absent; it is passed to the ULTool getters as is, with
		// fallback values of a 5000 ms timeout and code 0.
		JsonObject jo_data = ULTool.getJsonObject(jo_msg, "data", null);

		switch (str_cmd) {
      case "/c/checkNetwork":
        checkNetworkStatus(ULTool.getJsonLong(jo_data, "timeout", 5000));
        break;
			case "/c/checkTimeChange":
				checkServerTime();
				break;
			case "/c/changePatchInfoResult":
			// Only code 1 shows the success text; any other or missing code shows the failure text
			// in the patch-test dialog.
			int code=ULTool.getJsonInt(jo_data,"code",0);
			String msg="失败";
				if(code==1){
          msg="成功";
				}
        ULTool.showMessageDialog(NorroViaManager.getActivity(),"补丁测试",msg);
				break;
			default:
				break;
		}
		return null;
	}

  /**
   * 检查网络状态
   */
  private void checkNetworkStatus(long timeout) {
    String checkNetworkUrl = ULTool.getConfigString("s_sdk_common_check_network_url","http://gamedata.game-vendor.example/checkNetwork");
    // The timeout is set under the "checkNetwork" key before the GET is issued; the URL comes from
    // config, with a built-in fallback.
    HttpUtils.setTimeout("checkNetwork",timeout);
    HttpUtils.get(checkNetworkUrl, new Callback() {
      @Override
      public void onFailure(@NonNull Call call, @NonNull IOException e) {
        ULLog.debug(TAG,"onFailure:"+e.getMessage());
        // An I/O failure such as no connection or a timeout reports code 0 with the same message
        // as a non-success reply.
        JsonObject result=new JsonObject();
        result.set("code",0);
        result.set("msg","网络未连接");
        NorroViaManager.JsonRpcCall("/c/checkNetworkResult",result);
      }

      @Override
      public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        ULLog.info(TAG,"onResponse:"+response.message());
        JsonObject result=new JsonObject();
        // Code 1 is sent only for a 2xx reply, so a server that answers with an error status still
        // counts as not connected; the response is closed before the result is sent.
        if(response!=null&&response.isSuccessful()){
          result.set("code",1);
          result.set("msg","网络已连接");
        }else{
          result.set("code",0);
          result.set("msg","网络未连接");
        }
        response.close();
        NorroViaManager.JsonRpcCall("/c/checkNetworkResult",result);
      }
    });
  }

	/**
	 * 检查服务器时间
	 */
	private void checkServerTime() {
		// Allowed drift between the device and server clocks in milliseconds; the default 300000
		// is five minutes.
		long timeDeferenceLimit = ULTool.getConfigLong("i_sdk_common_device_server_time_deference_limit", 300000);
		// Prefilled as the "unchanged" answer, so the offline, failed and unparseable cases all
		// report bChange false and serverTime "0"; the callbacks below change this same object.
		JsonObject result= new JsonObject();
		result.set("bChange", false);
		result.set("serverTime", "0");
		result.set("timeDeferenceLimit", timeDeferenceLimit);
		//若没有网络，就直接返回现在没有改变系统时间
		boolean b_isNetworkAvailable = ULTool.isNetworkAvailable(NorroViaManager.getActivity());
		if(!b_isNetworkAvailable){
			NorroViaManager.rpcCall("/c/checkTimeChangeResult",result, true);
			return;
		}

		//有网络连接才去检查服务器时间
		String serverTimeAddress = ULTool.getConfigString("s_sdk_common_server_time_address", "https://copv7.sdk-vendor.example/getservertime");
        ULLog.info(TAG,"serverTimeAddress:"+ serverTimeAddress);
		HttpUtils.get(serverTimeAddress, new Callback() {
			@Override
			public void onFailure(@NonNull Call call, @NonNull IOException e) {
				ULLog.debug(TAG,"onFailure:"+e.getMessage());
				NorroViaManager.rpcCall("/c/checkTimeChangeResult",result, true);
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
				ULLog.debug(TAG,"onResponse:"+response);
				// Device time is sampled when the reply arrives, not when the request was sent, so
				// network latency adds to the measured difference.
				long systemTime = System.currentTimeMillis();
				if(response!=null&&response.isSuccessful()){
					ULLog.debug(TAG,"onResponse:"+response.message());
					String str_time = response.body().string(); // 页面返回的数据
					if(str_time.length() == 10){ // 补全时间戳单位，返回的serverTime是秒为单位的，程序内使用的是毫秒为单位的
						str_time = str_time + "000";
					}
					long serverTime=0;
					try{
						serverTime=Long.parseLong(str_time);
					}catch (Exception e){
						e.printStackTrace();
					}
					// The comparison runs only for a parsed, non-zero 13-digit millisecond value.
					// A 10-digit seconds value qualifies after the padding above. A device clock
					// 400000 ms ahead or behind gives a difference of 400000, which is above the
					// default 300000 and sets bChange true.
					if(serverTime!=0&&str_time.length() == 13) {
						//比较时间，若时间差值大于限制则告诉游戏现在系统时间已和服务器时间有很大差别
						long deference = systemTime - serverTime; // 时间差的原数据
						if (deference < 0) // 时间差取正
							deference = -deference;
						ULLog.info(TAG,"positiveDeference:" + deference);
						if (deference > timeDeferenceLimit) {
							result.set("bChange", true);
						}
					}
					// The raw body is stored even when it did not parse, so serverTime can hold
					// text that is not a number; a non-success reply keeps "0".
					result.set("serverTime", str_time);
				}
				response.close();
				NorroViaManager.rpcCall("/c/checkTimeChangeResult",result, true);
			}
		});
	}

	@Override
	public void onInitModule() {
		ULLog.info(TAG,"onInitModule!");
		StateReceiver.setDataState(-2);
		StateReceiver.setSystemTimeChange(-2);

		//检查模式是否需要添加角标
		boolean bDebugMode=PreferenceUtils.getInstance().getBoolean(NorroViaManager.getActivity(),"ul_mc_config","isCopDebugOpen",false);
		//检查模式是否开启账号环境测试
		boolean bIsTestAcount=PreferenceUtils.getInstance().getBoolean(NorroViaManager.getActivity(),"ul_mc_config","isTestAccountOpen",false);
		//检查模式是否开启账号环境cop地址测试
		boolean bIsTestCopAddress=PreferenceUtils.getInstance().getBoolean(NorroViaManager.getActivity(),"ul_mc_config","isTestCopOpen",false);
		//以下部分用于开启debug提示
		rl_layout = new RelativeLayout(NorroViaManager.getActivity());
		RelativeLayout.LayoutParams rl_params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl_layout.setBackgroundColor(Color.TRANSPARENT);
		rl_layout.setClickable(false);

		ll_layout=new LinearLayout(NorroViaManager.getActivity());
		RelativeLayout.LayoutParams rl2_params=new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rl2_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		ll_layout.setOrientation(LinearLayout.VERTICAL);
		ll_layout.setBackgroundColor(Color.TRANSPARENT);
		ll_layout.setClickable(false);
		rl_layout.addView(ll_layout,rl2_params);
		if(bDebugMode){
			addTipText("正处于cop调试模式中...",30);
			String copDebugTemplateId = PreferenceUtils.getInstance().getString(NorroViaManager.getActivity(), "ul_mc_config","copDebugTemplateId", "");
			int copDebugCityId = PreferenceUtils.getInstance().getInt(NorroViaManager.getActivity(), "ul_mc_config","copDebugCityId", 0);
			// Each city entry has the form "id_name"; the first entry whose id equals the stored
			// city id supplies the name, and otherwise the name stays empty.
			String citys[]=NorroViaManager.getActivity().getResources().getStringArray(ResourceUtils.getArrayResId(NorroViaManager.getActivity(),"ul_city_id"));
			String str_city="";
			for(int i=0;i<citys.length;i++){
				String ss[]=citys[i].split("_");
				if(copDebugCityId==Integer.valueOf(ss[0])){
					str_city=ss[1];
					break;
				}
			}
			int copDebugProviderId = PreferenceUtils.getInstance().getInt(NorroViaManager.getActivity(), "ul_mc_config","copDebugProviderId", 0);
			// The carrier uses the same "id_name" lookup: stored id 2 matches "2_联通" and yields
			// "联通", while an id outside 0–3 leaves the name empty.
			String providers[]={"0_未知","1_移动","2_联通","3_电信"};
			String str_provider="";
			for(int i=0;i<providers.length;i++){
				String ss[]=providers[i].split("_");
				if(copDebugProviderId==Integer.valueOf(ss[0])){
					str_provider=ss[1];
					break;
				}
			}

			// Example: carrier 1, no matching city and an empty template give "(调试运营商:移动;城市:)"; a
			// non-empty template id is inserted before the closing parenthesis.
			String str_tip="(调试运营商:"+str_provider+";城市:"+str_city;
			if(!"".equals(copDebugTemplateId)){
				str_tip+=";cop模板id:"+copDebugTemplateId;
			}
			str_tip+=")";
			addTipText(str_tip,20);
		}
		if(bIsTestAcount){//账号测试提示
			addTipText("正处于测试统计模式中...",30);
		}
		if(bIsTestCopAddress){//cop地址测试提示
			addTipText("测试修改cop地址模式中...", 30);
		}
		//若有属于范围内的，则增加在窗口
		if(bDebugMode||bIsTestAcount||bIsTestCopAddress){
			// The overlay is attached only when at least one tip was added, so an empty overlay
			// never covers the screen.
			NorroViaManager.getActivity().addContentView(rl_layout, rl_params);
			//设置闪烁属性
			AlphaAnimation anim=new AlphaAnimation(0,1);
			anim.setDuration(4000);
			anim.setRepeatCount(Animation.INFINITE);
			rl_layout.startAnimation(anim);


		}
		//检查ip
		checkForbiddenIp();
	}

	/**
	 * 给屏幕添加提示文本
	 */
	private void addTipText(String msg , int fontSize){
		// Red, centered and not clickable; setTextSize treats fontSize as scaled pixels.
		TextView textView = new TextView(NorroViaManager.getActivity());
		textView.setText(msg);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.RED);
		textView.setTextSize(fontSize);
		textView.setClickable(false);
		ll_layout.addView(textView);

	}

	//禁区ip列表
	private void checkForbiddenIp(){
		JsonArray ja_forbiddenArea = ULTool.getJsonArray(ULTool.getConfig(),
				"a_sdk_common_forbidden_ip_area", new JsonArray());
		// A missing config key yields the empty default array and an early return, so no request
		// is made.
		if(ja_forbiddenArea.isEmpty())
			return;
		final List<Integer> l_forbiddenList=new ArrayList<>();
		for(int i=0 ; i< ja_forbiddenArea.size() ; i++){
			// Non-integer entries map to -1 and, like other negatives, are dropped. Because the
			// list holds only non-negative codes, an unparseable reply, which becomes -1, can
			// never match.
			int n_ip = ULTool.asInt(ja_forbiddenArea.get(i),-1);
			if(n_ip>=0){
				l_forbiddenList.add(n_ip);
			}
		}

		String s_url = ULTool.getConfigString("s_sdk_common_ip_location_url", "http://hkcop.sdk-vendor.example/boverseas");
		HttpUtils.get(s_url,new Callback(){

			@Override
			public void onFailure(Call call, IOException e) {
				// A failed lookup is only logged, and the player is not blocked.
				ULLog.debug(TAG, "onFailure:"+e.getMessage());

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ULLog.info(TAG, "onResponse:"+response);
				if(response==null)
					return;
				if(!response.isSuccessful()) {
					response.close();
					return;
				}

				// The body is expected to be a bare integer region code.
				String s_code = response.body().string();
				int n_code=-1;
				try {
					n_code = Integer.parseInt(s_code);
				} catch (Exception e) {
					e.printStackTrace();
				}
				ULLog.info(TAG, "ip location:"+n_code);
				// Only a matching code shows the alert; any other reply ends here.
				if(l_forbiddenList.contains(n_code)){
					String s_tip = StringResUtils.getString(NorroViaManager.getActivity(), "ul_common_forbidden_area", "您所在区域被限制进入游戏");
					String s_tipOk = StringResUtils.getString(NorroViaManager.getActivity(), "ul_btn_confirm", "确定");
					DialogUtils.getInstance().showAlert(NorroViaManager.getActivity(), s_tip, s_tipOk, new DialogUtils.OnConfirmListener() {
						@Override
						public void onConfirm(View view) {
							EventDispatcher.getInstance().dispatch("eventExitGameWithoutThird", null);
						}
					});
				}
			}});
	}
	@Override
	public void onDisposeModule() {
	}

	@Override
	public JsonObject handleJsonRequest(JsonObject param) {
		// Direct requests are not handled by this module; both request handlers return null.
		return null;
	}
	@Override
	public String handleStringRequest(String request) {
		return null;
	}

}
