/*
 * Represents a tree of tagged property nodes. Each node holds string properties (the props map
 * from FrwParamBase), an optional style node, child nodes, and the runtime extension object
 * created for it. Builder fills one fresh node through FrwParamBase.BuilderHelper. updateProp
 * merges another tree into this one wherever tags match, recursing into style and children.
 * findByTag and getChildIndexByTag search only this node and its direct children, ignoring case.
 */
package com.baidu.clouda.mobile.framework;

import android.text.TextUtils;

import com.baidu.clouda.mobile.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrwProp extends FrwParamBase {
	@JsonUtils.JsonIgnore
	private static final String TAG = FrwProp.class.getSimpleName();

	@JsonUtils.JsonIgnore
	private IFrwExt mFrwExt;
	private String tag;
	private FrwProp style;
	private FrwProp[] children;

	public static enum FrwPropType {
		background,
		backgroundColor,
		foregroundColor,
		textColor,
		windowSoftInputMode,
		id,
		clazz,
		layoutId,
		title,
		text,
		showHome,
		pluginName,
		pluginVersion,
		mergeLayoutId,
		menuId,
		icon,
		checkBackKey,
		swipeToClose,
		serviceHost,
		slidrEnabled,
		searchImage,
		searchPublish,
		commodityTag,
		quickMsgAdd,
		starFlag,
		help,
		finishFlag,
		backHide,
		couponShop,
		couponNext,
		couponCommit,
		commodityCategory,
		addTextFlag,
		actionText,
		uploadShop,
		selectShopAddress
	}

	public static enum FrwActionType {
		switch_to_page,
		on_page_changed,
		on_page_scroll,
		change_style,
		open_drawer,
		close_drawer,
		page_tag,
		page_index,
		page_offset,
		style_id,
		result_ok
	}

	/**
	 * Every setter writes into the same instance that build returns, so setters called after build
	 * still change that returned node.
	 */
	public static class Builder {
		private FrwProp param;

		public Builder() {
			param = new FrwProp();
		}

		public Builder setString(String key, String value) {
			FrwParamBase.BuilderHelper.setString(param, key, value);
			return this;
		}

		public Builder setString(Enum<?> key, String value) {
			FrwParamBase.BuilderHelper.setString(param, key.name(), value);
			return this;
		}

		public Builder setInt(Enum<?> key, int value) {
			FrwParamBase.BuilderHelper.setInt(param, key, value);
			return this;
		}

		public Builder setBoolean(Enum<?> key, boolean value) {
			FrwParamBase.BuilderHelper.setBoolean(param, key, value);
			return this;
		}

		public Builder setLong(Enum<?> key, long value) {
			FrwParamBase.BuilderHelper.setLong(param, key, value);
			return this;
		}

		public Builder setTag(String tag) {
			param.setTag(tag);
			return this;
		}

		public Builder setTag(Enum<?> tag) {
			return setTag(tag.name());
		}

		public FrwProp build() {
			return param;
		}

	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setTag(Enum<?> tag) {
		this.tag = tag.name();
	}

	public void setFrwExt(IFrwExt frwExt) {
		this.mFrwExt = frwExt;
	}

	public IFrwExt getFrwExt() {
		return mFrwExt;
	}

	/**
	 * Merges only when both tags are equal, comparing case-sensitively and treating two null tags
	 * as equal. The return value tells the caller whether this node absorbed other, which the
	 * child loop below relies on.
	 */
	public boolean updateProp(FrwProp other) {
		boolean updated = false;
		if (other != null && TextUtils.equals(other.getTag(), getTag())) {
			updated = true;
		}

		if (updated) {
			if (other == this) {
				return true;
			}

			if (other.props != null) {
				if (props == null) {
					props = new HashMap<String, String>();
				}

				// Incoming values overwrite equal keys; keys present only in this node are kept.
				for (Map.Entry<String, String> otherProp : other.props.entrySet()) {
					props.put(otherProp.getKey(), otherProp.getValue());
				}
			}

			FrwProp otherStyle;
			if ((otherStyle = other.getSytle()) != null) {
				if (style == null) {
					style = new FrwProp();
				}

				// Styles merge by the same tag rule, recursively.
				style.updateProp(otherStyle);
			}

			FrwProp[] otherChildren;
			if ((otherChildren = other.children) != null) {
				List<FrwProp> cc = new ArrayList<FrwProp>();
				if (children == null) {
					// The empty typed array only serves as the toArray template below, which then
					// allocates an array of the right size.
					children = new FrwProp[0];
					cc.addAll(Arrays.asList(otherChildren));
				} else {
					cc.addAll(Arrays.asList(children));
					// Each incoming child goes to the first existing child whose tag matches,
					// otherwise it is appended. For example, existing tags [a, b] and incoming [b,
					// c] merge b into the existing b and give [a, b, c]. Because cc holds the same
					// objects that are updated in place, it sees the merged contents.
					for (int i = 0; i < otherChildren.length; i++) {
						int k = 0;
						for (; k < children.length; k++) {
							if (children[k].updateProp(otherChildren[i])) {
								break;
							}
						}

						if (k >= children.length) {
							cc.add(otherChildren[i]);
						}
					}
				}

				// toArray reuses children when cc fits in it and allocates a new array when cc is
				// longer.
				children = cc.toArray(children);
			}
		}

		return updated;
	}

	public FrwProp getSytle() {
		return style;
	}

	public void setStyle(FrwProp style) {
		this.style = style;
	}

	public FrwProp[] getChildren() {
		return children;
	}

	public int getChildCount() {
		return children != null ? children.length : 0;
	}

	/**
	 * Returns null for a negative or out-of-range index instead of throwing.
	 */
	public FrwProp getChildByIndex(int index) {
		if (children != null && index >= 0 && index < children.length) {
			return children[index];
		} else {
			return null;
		}
	}

	/**
	 * Looks only one level down, so grandchildren are never found; an empty or null tag yields
	 * null.
	 */
	public FrwProp findByTag(String tag) {
		FrwProp fp = this;
		if (!TextUtils.isEmpty(tag)) {
			if (tag.equalsIgnoreCase(getTag())) {
				return fp;
			} else if (children != null) {
				for (int i = 0; i < children.length; i++) {
					fp = children[i];
					if (tag.equalsIgnoreCase(fp.getTag())) {
						return fp;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns -1 when there are no children, the tag is empty, or no direct child matches ignoring
	 * case.
	 */
	public int getChildIndexByTag(String tag) {
		if (children == null || TextUtils.isEmpty(tag)) {
			return -1;
		}

		for (int i = 0; i < children.length; i++) {
			if (tag.equalsIgnoreCase(children[i].getTag())) {
				return i;
			}
		}

		return -1;
	}
}
