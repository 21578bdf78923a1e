/*
 * Stand-in replacing xUtils 2's ViewUtils: fills annotated fields of a handler object and binds
 * its annotated methods, looking views up by id under a root.
 * - @ViewInject(id) field: the view of that id (left as it is when the root has no such view or
 *   the view does not fit the field's type).
 * - @ResInject(id, type) field: the resource of that id, read from the root's context.
 * - @OnClick(ids) / @OnLongClick(ids) method taking (View): made the click / long-click listener
 *   of each view found; private methods too. A long-click method's boolean result is returned
 *   to the view (false when it returns nothing).
 * The root is a View, an Activity, a Dialog, or anything with a public getView() (a Fragment).
 * Fields and methods declared in the handler's superclasses are handled as well, up to the first
 * android.* / java.* / javax.* class, base classes first (a subclass's binding of an id wins).
 * So a subclass that redeclares a field gets both copies filled. The app's own
 * inject(handler, root, boolean) form does the same when the flag is true, and with false only
 * handles the handler's own class.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity, true);
    }

    public static void inject(View view) {
        inject(view, view, true);
    }

    public static void inject(Object handler, View root) {
        inject(handler, root, true);
    }

    public static void inject(Object handler, Object root, boolean withSuperclasses) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = handler.getClass(); c != null && !isFrameworkClass(c);
                c = c.getSuperclass()) {
            classes.add(0, c);
            if (!withSuperclasses) {
                break;
            }
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    View view = findView(root, viewInject.value());
                    if (view != null && field.getType().isInstance(view)) {
                        setField(field, handler, view);
                    } else if (view != null) {
                        Log.w(TAG, c.getName() + "." + field.getName() + " is no "
                                + view.getClass().getName());
                    }
                }
                ResInject resInject = field.getAnnotation(ResInject.class);
                if (resInject != null) {
                    Context context = contextOf(root);
                    if (context != null) {
                        setField(field, handler, loadResource(context, resInject));
                    }
                }
            }
            // Only these two events are bound in this stub; xUtils 2 also binds its other event
            // annotations, such as OnItemClick, which are ignored here.
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    MethodListener listener = new MethodListener(handler, method);
                    for (int id : onClick.value()) {
                        View view = findView(root, id);
                        if (view != null) {
                            view.setOnClickListener(listener);
                        }
                    }
                }
                OnLongClick onLongClick = method.getAnnotation(OnLongClick.class);
                if (onLongClick != null) {
                    MethodListener listener = new MethodListener(handler, method);
                    for (int id : onLongClick.value()) {
                        View view = findView(root, id);
                        if (view != null) {
                            view.setOnLongClickListener(listener);
                        }
                    }
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.")
                || name.startsWith("javax.");
    }

    private static View findView(Object root, int id) {
        if (root instanceof View) {
            return ((View) root).findViewById(id);
        } else if (root instanceof Activity) {
            return ((Activity) root).findViewById(id);
        } else if (root instanceof Dialog) {
            return ((Dialog) root).findViewById(id);
        }
        View view = viewOf(root);
        return view != null ? view.findViewById(id) : null;
    }

    private static Context contextOf(Object root) {
        if (root instanceof Context) {
            return (Context) root;
        } else if (root instanceof View) {
            return ((View) root).getContext();
        } else if (root instanceof Dialog) {
            return ((Dialog) root).getContext();
        }
        View view = viewOf(root);
        return view != null ? view.getContext() : null;
    }

    /** The result of root.getView(), or null. */
    private static View viewOf(Object root) {
        if (root == null) {
            return null;
        }
        try {
            Object view = root.getClass().getMethod("getView").invoke(root);
            return view instanceof View ? (View) view : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object loadResource(Context context, ResInject resInject) {
        if (resInject.type() == ResType.String) {
            return context.getString(resInject.id());
        }
        // Every ResType other than String is read as a string array in this stub, while xUtils 2
        // loads each type (drawable, color, dimension and so on) in its own way.
        return context.getResources().getStringArray(resInject.id());
    }

    private static void setField(Field field, Object handler, Object value) {
        try {
            field.setAccessible(true);
            field.set(handler, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls the handler's method with the view. */
    private static class MethodListener implements View.OnClickListener, View.OnLongClickListener {
        private final Object handler;
        private final Method method;

        MethodListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
            method.setAccessible(true);
        }

        @Override
        public void onClick(View v) {
            invoke(v);
        }

        @Override
        public boolean onLongClick(View v) {
            Object result = invoke(v);
            return result instanceof Boolean && (Boolean) result;
        }

        private Object invoke(View v) {
            try {
                return method.invoke(handler, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                } else if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
