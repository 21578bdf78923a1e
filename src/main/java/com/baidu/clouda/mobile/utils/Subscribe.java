/*
 * Type-keyed publish/subscribe with token filtering. A subscriber's generic type argument picks
 * its bucket in the Publish singleton, and a published message goes to the bucket of its exact
 * runtime class, so a subclass of the declared message type lands in a different bucket. Buckets
 * hold weak Stubs, and Stubs whose subscriber has been collected are pruned lazily during later
 * calls.
 */
package com.baidu.clouda.mobile.utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息订阅工具，成员类尽量使用静态内部类
 * <p/>
 * 例如只要std000000用户的消息
 * <p/>
 * Msg msg = new Msg("std000000"){};//需要定义具体的msg类
 * msg.publish();
 */
public abstract class Subscribe<M extends Subscribe.Msg<?>> {
    /**
     * Null accepts every message of the bucket's type; otherwise it wraps the token passed to
     * subsribe(T) for comparison.
     */
    private Msg<?> mMsgToken;

    public static class Msg<T> implements Comparable<Msg<?>> {
        private final T mToken;

        public Msg(T token) {
            mToken = token;
        }

        /**
         * 比较逻辑，如何两端都存在T，则比较，否则不比较
         *
         * @param another
         * @return
         */
        @Override
        final public int compareTo(Msg<?> another) {
            // Returns 0 (match) when tokens are equal, and also when either side has a null token;
            // otherwise 1. For example, subscriber "a" with message "b" gives 1 and is filtered
            // out, while a message with a null token reaches every subscriber.
            if (mToken != null && another.mToken != null) {
                return (mToken.equals(another.mToken)) ? 0 : 1;
            }
            return 0;
        }

        public T getToken() {
            return mToken;
        }

        final public void publish() {
            Publish.getInstance().publish(this);
        }
    }

    final public void subsribe() {
        mMsgToken = null;
        Publish.getInstance().subsribe(this);
    }

    final public <T> void subsribe(T token) {
        mMsgToken = new Msg<T>(token);
        Publish.getInstance().subsribe(this);
    }

    final public void unsubscribe() {
        Publish.getInstance().unsubscribe(this);

    }

    abstract public void onPublish(M m);

    /**
     * getGenericSuperclass yields a ParameterizedType only when the direct superclass is given a
     * type argument, e.g. new Subscribe<FooMsg>(){...}; a raw or indirect subclass makes these
     * casts fail.
     */
    private static Class<?> getGenericClass(Object o) {
        ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
        return (Class<?>) type.getActualTypeArguments()[0];
    }

    /**
     * Holding the subscriber weakly means a forgotten unsubscribe does not keep it alive.
     */
    private static class Stub<M extends Msg<?>> extends WeakReference<Subscribe<M>> {
        private Stub(Subscribe<M> s) {
            super(s);
        }

        private void publish(Msg<?> m) {
            Subscribe s = get();
            if (s != null) {
                Msg sourceMsg = s.mMsgToken;
                //null msg token说明接收所有该种类型的消息
                if (sourceMsg == null || sourceMsg.compareTo(m) == 0) {
                    s.onPublish(m);
                }
            }
        }
    }


    private static class Publish {
        private Map<Class<?>, List<Stub<?>>> mPublishMap = new ConcurrentHashMap<Class<?>, List<Stub<?>>>();
        private static Publish mInstance = new Publish();

        static synchronized Publish getInstance() {
            return mInstance;
        }

        <M extends Msg<?>> void subsribe(Subscribe<M> s) {
            List<Stub<?>> stubs = getStubBucket(s);
            // After a removal, i-- makes the loop re-examine the element that shifted into slot i.
            // The early return keeps a double subscribe from adding a second Stub.
            for (int i = 0; i < stubs.size(); i++) {
                Stub<?> stub = stubs.get(i);
                if (stub.get() == null) {
                    stubs.remove(i--);
                } else {
                    if (stub.get() == s) {
                        return;//has subscribed
                    }
                }
            }
            stubs.add(new Stub<M>(s));
        }

        void unsubscribe(Subscribe<?> s) {
            List<Stub<?>> stubs = getStubBucket(s);
            for (int i = 0; i < stubs.size(); i++) {
                Stub<?> stub = stubs.get(i);
                if (stub.get() == null) {
                    stubs.remove(i--);
                } else {
                    if (stub.get() == s) {
                        // At most one Stub per subscriber exists, so the loop stops after the
                        // first match.
                        stubs.remove(i);
                        return;
                    }
                }
            }
        }

        void publish(Msg<?> msg) {
            List<Stub<?>> bucket = getStubBucket(msg.getClass());
            // Iterating over a copy lets onPublish subscribe or unsubscribe without disturbing
            // this loop. The contains check skips Stubs removed by earlier callbacks in the same
            // publish.
            List<Stub<?>> stubs = new ArrayList<Stub<?>>(bucket);
            for (int i = 0; i < stubs.size(); i++) {
                Stub<?> stub = stubs.get(i);
                if (stub.get() == null) {
                    bucket.remove(stub);
                } else if (bucket.contains(stub)) {
                    stub.publish(msg);
                }
            }
        }

        private List<Stub<?>> getStubBucket(Subscribe<?> s) {
            return getStubBucket(getGenericClass(s));
        }

        /**
         * Creates an empty bucket on first lookup, so even publishing a type with no subscribers
         * adds a map entry.
         */
        private List<Stub<?>> getStubBucket(Class<?> msgClass) {
            List<Stub<?>> stubs = mPublishMap.get(msgClass);
            if (stubs == null) {
                stubs = new ArrayList<Stub<?>>();
                mPublishMap.put(msgClass, stubs);
                LogUtils.v("Subscribe", "getStubs " + msgClass.toString());
            }
            return stubs;
        }

    }
}
