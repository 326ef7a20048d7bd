package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for xUtils 2's ViewUtils: by reflection over the object's class and its superclasses,
 * sets the @ViewInject fields to the views with those ids and makes the @OnClick, @OnItemClick,
 * @OnRadioGroupCheckedChange and @OnCompoundButtonCheckedChange methods the listeners of their
 * views. An activity's views are looked up in its window, anything else's under the given view.
 * As in xUtils 2, a missing view or one of another type is skipped silently.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        // The framework's own classes carry no annotations, so the walk stops there.
        for (Class<?> type = handler.getClass(); type != null && !type.getName().startsWith("android.")
                && !type.getName().startsWith("java."); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) {
                    continue;
                }
                try {
                    View view = root.findViewById(viewInject.value());
                    if (view != null) {
                        field.setAccessible(true);
                        field.set(handler, view);
                    }
                } catch (Throwable ignored) {
                }
            }
            for (Method method : type.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    bind(handler, method, root, onClick.value(), View.OnClickListener.class, "setOnClickListener");
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    bind(handler, method, root, onItemClick.value(), AdapterView.OnItemClickListener.class,
                            "setOnItemClickListener");
                }
                OnRadioGroupCheckedChange onRadio = method.getAnnotation(OnRadioGroupCheckedChange.class);
                if (onRadio != null) {
                    bind(handler, method, root, onRadio.value(), RadioGroup.OnCheckedChangeListener.class,
                            "setOnCheckedChangeListener");
                }
                OnCompoundButtonCheckedChange onCompound = method.getAnnotation(OnCompoundButtonCheckedChange.class);
                if (onCompound != null) {
                    bind(handler, method, root, onCompound.value(), CompoundButton.OnCheckedChangeListener.class,
                            "setOnCheckedChangeListener");
                }
            }
        }
    }

    /**
     * Gives each view a listener of the given type whose callback calls the method with the
     * callback's own arguments.
     */
    private static void bind(final Object handler, final Method method, View root, int[] ids, Class<?> listenerType,
                             String setter) {
        method.setAccessible(true);
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method called, Object[] args) throws Throwable {
                        if (called.getDeclaringClass() == Object.class) {
                            if ("equals".equals(called.getName())) {
                                return proxy == args[0];
                            }
                            if ("hashCode".equals(called.getName())) {
                                return System.identityHashCode(proxy);
                            }
                            return handler.getClass().getName() + "." + method.getName();
                        }
                        try {
                            return method.invoke(handler, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
        for (int id : ids) {
            try {
                View view = root.findViewById(id);
                if (view != null) {
                    view.getClass().getMethod(setter, listenerType).invoke(view, listener);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
