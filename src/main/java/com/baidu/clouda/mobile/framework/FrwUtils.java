/*
 * Turns FrwProp nodes into UI objects and later drives them. The three create methods instantiate
 * a class named by the node: from a plugin APK when PluginReflect returns a path, otherwise from
 * the app's own class loader. Whenever the object is an IFrwExt, they store it on the node with
 * setFrwExt. The fragment helpers each run one FragmentManager transaction.
 * executeExtMethodForChildren looks up an IFrwExt method by name and calls it on each child's
 * stored extension until one reports a result. Failures are logged through LogUtils and come back
 * as null or false.
 */
package com.baidu.clouda.mobile.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.PluginReflect;
import com.baidu.clouda.mobile.utils.ResHelper;

import java.lang.reflect.Method;

public class FrwUtils {
	/**
	 * Constant names must match IFrwExt method names exactly, because executeExtMethodForChildren
	 * looks methods up by name().
	 */
	public static enum FrwExtMethodType {
		buildContent,
		applyStyle,
		onAction,
		onKeyUp,
		onKeyDown,
		onBackPressed
	}

	/**
	 * Returns null for null arguments or for any failure to resolve, instantiate or cast the
	 * class. The class needs a public no-argument constructor, since newInstance is used.
	 */
	public static Fragment createFrwFragment(FrwContext context, FrwProp prop) {
		try {
			if (context == null || prop == null) {
				return null;
			}

			String clazz = prop.getString(FrwProp.FrwPropType.clazz);
			String pluginName = prop.getString(FrwProp.FrwPropType.pluginName);
			String pluginVersion = prop.getString(FrwProp.FrwPropType.pluginVersion);
			String apkPath = PluginReflect.getApkPath(context.getContext(), pluginName, pluginVersion);

			// An empty APK path means the class is loaded with Class.forName; otherwise it comes
			// from the plugin APK.
			Class<?> clz = TextUtils.isEmpty(apkPath) ? Class.forName(clazz)
					: PluginReflect.getClass(context.getContext(), apkPath, clazz);
			Fragment fragment = (Fragment) clz.newInstance();
			if (fragment instanceof IFrwExt) {
				((IFrwExt) fragment).setFrwContext(context);
				prop.setFrwExt((IFrwExt) fragment);
			}

			return fragment;
		} catch (Exception e) {
			LogUtils.dumpException(e);
		}

		return null;
	}

	/**
	 * A layout name that resolves to a positive id is inflated without a parent. Otherwise the
	 * named class is built through its single Context constructor.
	 */
	public static View createFrwView(FrwContext context, FrwProp prop, View.OnClickListener listener) {
		View view = null;
		try {
			if (context == null || prop == null) {
				return null;
			}

			Context ctx = context.getContext();
			int layoutId = ResHelper.getLayoutIdByName(ctx, prop.getString(FrwProp.FrwPropType.layoutId));
			if (layoutId > 0) {
				view = LayoutInflater.from(ctx).inflate(layoutId, null);
			} else {
				String clazz = prop.getString(FrwProp.FrwPropType.clazz);
				String pluginName = prop.getString(FrwProp.FrwPropType.pluginName);
				String pluginVersion = prop.getString(FrwProp.FrwPropType.pluginVersion);
				String apkPath = PluginReflect.getApkPath(context.getContext(), pluginName, pluginVersion);

				Class<?> clz = TextUtils.isEmpty(apkPath) ? Class.forName(clazz)
						: PluginReflect.getClass(context.getContext(), apkPath, clazz);
				view = (View) clz.getConstructor(new Class[] { android.content.Context.class }).newInstance(ctx);
			}

			if (view != null) {
				// Storing the node as the view's tag lets the shared click listener tell which
				// node was clicked.
				view.setTag(prop);
				view.setOnClickListener(listener);
				if (view instanceof IFrwExt) {
					((IFrwExt) view).setFrwContext(context);
					prop.setFrwExt((IFrwExt) view);
				}
			}
		} catch (Exception e) {
			LogUtils.dumpException(e);
		}

		return view;
	}

	/**
	 * The class is chosen by the node's tag through FrwActivity.findFixedBar and must have a
	 * constructor taking ActionBarActivity. The method returns null when no class is found for the
	 * tag.
	 */
	public static FrwFixedWidget createFrwFixedWidget(FrwActivity activity, FrwProp prop) {
		FrwFixedWidget fixedWidget = null;
		if (activity != null && prop != null) {
			try {
				Class<?> clz = FrwActivity.findFixedBar(prop.getTag());
				if (clz != null) {
					fixedWidget = (FrwFixedWidget) clz.getConstructor(new Class[] { ActionBarActivity.class })
							.newInstance(activity);

					prop.setFrwExt(fixedWidget);
				}
			} catch (Exception e) {
				LogUtils.dumpException(e);
			}
		}

		return fixedWidget;
	}

	/**
	 * Each helper commits allowing state loss, so a commit after the activity saved its state does
	 * not throw, but that change can be lost when the activity is restored.
	 */
	public static void replaceFragment(FrwActivity activity, int containerId, Fragment fragment, String tag) {
		if (activity != null && fragment != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(containerId, fragment, tag);
			ft.commitAllowingStateLoss();
		}
	}

	public static void addFragment(FrwActivity activity, int containerId, Fragment fragment, String tag) {
		if (activity != null && fragment != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(containerId, fragment, tag);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * The fragment is looked up by its tag in the activity's FragmentManager.
	 */
	public static void showFragment(FrwActivity activity, int containerId, String tag) {
		if (activity != null && tag != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.show(fm.findFragmentByTag(tag));
			ft.commitAllowingStateLoss();
		}
	}

	public static void hideFragment(FrwActivity activity, int containerId, Fragment fragment) {
		if (activity != null && fragment != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.hide(fragment);
			ft.commitAllowingStateLoss();
		}
	}

	public static void removeFragment(FrwActivity activity, Fragment fragment) {
		if (activity != null && fragment != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Only backgroundColor is applied; every other property type does nothing.
	 */
	public static void applyStyleToView(View v, Enum<?> type, FrwProp styleProp) {
		if (v != null && styleProp != null) {
			String value = styleProp.getString(type);
			if (!TextUtils.isEmpty(value)) {
				try {
					// An enum that is not a FrwPropType fails this cast, and the exception is
					// logged.
					FrwProp.FrwPropType pt = (FrwProp.FrwPropType) type;
					switch (pt) {
						case backgroundColor: {
							// For example, "#FF0000" gives a red background. An unparsable value
							// makes Color.parseColor throw IllegalArgumentException, which is
							// logged and leaves the view unchanged.
							v.setBackgroundColor(Color.parseColor(value));
							break;
						}
					}
				} catch (Exception e) {
					LogUtils.dumpException(e);
				}
			}
		}
	}

	/**
	 * Matching is exact and case-sensitive. An unknown name is logged and gives null; a null or
	 * empty string gives null without logging.
	 */
	public static <T extends Enum<T>> T convertStringToEnum(Class<T> clz, String string) {
		T e = null;
		try {
			if (!TextUtils.isEmpty(string)) {
				e = Enum.valueOf(clz, string);
			}
		} catch (Exception ex) {
			LogUtils.dumpException(ex);
		}

		return e;
	}

	/**
	 * Calls the named one-FrwProp-argument method on each child's extension, passing that child's
	 * own node, and stops at the first non-null result. For void methods such as buildContent or
	 * applyStyle, invoke returns null, so every child is visited and the method returns null.
	 */
	public static FrwProp executeExtMethodForChildren(FrwProp fp, FrwExtMethodType methodType) {
		FrwProp result = null;
		FrwProp[] children = fp != null ? fp.getChildren() : null;
		if (children != null) {
			Method method = null;
			try {
				method = IFrwExt.class.getDeclaredMethod(methodType.name(), FrwProp.class);
			} catch (Exception e) {
				LogUtils.dumpException(e);
			}

			if (method != null) {
				for (int i = 0; i < children.length; i++) {
					FrwProp tmp = children[i];
					IFrwExt ext = tmp.getFrwExt();
					if (ext != null) {
						try {
							result = (FrwProp) method.invoke(ext, tmp);
						} catch (Exception e) {
							LogUtils.dumpException(e);
						}

						if (result != null) {
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Unlike the overload above, every child receives the same args, and the loop stops at the
	 * first true. For example, onKeyDown is called with parameter types {int.class,
	 * KeyEvent.class} and args (keyCode, event).
	 */
	public static boolean executeExtMethodForChildren(FrwProp fp, FrwExtMethodType methodType,
			Class<?>[] parameterTypes, Object... args) {
		boolean result = false;
		FrwProp[] children = fp != null ? fp.getChildren() : null;
		if (children != null) {
			Method method = null;
			try {
				// A null parameterTypes looks up a method with no parameters.
				if (parameterTypes == null) {
					method = IFrwExt.class.getDeclaredMethod(methodType.name());
				} else {
					method = IFrwExt.class.getDeclaredMethod(methodType.name(), parameterTypes);
				}
			} catch (Exception e) {
				LogUtils.dumpException(e);
			}

			if (method != null) {
				for (int i = 0; i < children.length; i++) {
					IFrwExt ext = children[i].getFrwExt();
					if (ext != null) {
						try {
							result = (Boolean) method.invoke(ext, args);
						} catch (Exception e) {
							LogUtils.dumpException(e);
						}

						if (result) {
							break;
						}
					}
				}
			}
		}

		return result;
	}
}
