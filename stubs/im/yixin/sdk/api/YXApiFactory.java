// Stand-in for the YiXin SDK's api factory and its YXApi (the SDK is on no registry): checks a
// request, then hands its Bundle to the YiXin app, which must be installed.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class YXApiFactory {
	private static final String YIXIN_PACKAGE = "im.yixin";

	public static YXApi createYXApi(final Context context, final String appId) {
		return new YXApi() {
			private boolean registered;

			@Override
			public String getAppId() {
				return appId;
			}

			@Override
			public Context getContext() {
				return context;
			}

			@Override
			public boolean isAppRegistered() {
				return registered;
			}

			@Override
			public boolean registerApp() {
				registered = true;
				return true;
			}

			@Override
			public boolean sendRequest(BaseRequest req) {
				if (!req.verify(new CheckResult(req, YXApi.class))) {
					return false;
				}
				try {
					context.getPackageManager().getPackageInfo(YIXIN_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
				Bundle bundle = new Bundle();
				req.toBundle(bundle);
				Intent intent = new Intent();
				intent.setPackage(YIXIN_PACKAGE);
				intent.putExtras(bundle);
				intent.putExtra("_yxapi_appid", appId);
				intent.putExtra("_yxapi_apppackage", context.getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
