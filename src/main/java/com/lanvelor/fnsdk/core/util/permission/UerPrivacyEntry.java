/*
 * Plain holder filled by setters with the config's raw strings; the is methods compare those
 * strings to fixed values.
 */
package com.lanvelor.fnsdk.core.util.permission;

import android.text.TextUtils;

/**
 * The user-privacy prompt as the init config describes it. pop_ui_type "1" is full screen;
 * pop_ui_style "1" is the WenMing look, "2" the LieWang look.
 */
public class UerPrivacyEntry {
	/**
	 * Public, and also written by setIsShowUserPrivacy; both reach the same field.
	 */
	public boolean isShowUserPrivacy;
	/**
	 * All start null until set, and getters return them unchanged.
	 */
	private String sdkCfgInfo, privateUrl, tacticUrl, popUpType, popUiStyle, popText, popButtonStyle;
	private String popUpdateVersion, popAfterUpdateID, popPublisherId, mustAgree;

	public void setIsShowUserPrivacy(boolean isShowUserPrivacy) {
		this.isShowUserPrivacy = isShowUserPrivacy;
	}

	public void setSdkCfgInfo(String sdkCfgInfo) {
		this.sdkCfgInfo = sdkCfgInfo;
	}

	public void setPrivateUrl(String privateUrl) {
		this.privateUrl = privateUrl;
	}

	public String getPrivateUrl() {
		return privateUrl;
	}

	public void setTacticUrl(String tacticUrl) {
		this.tacticUrl = tacticUrl;
	}

	public String getTacticUrl() {
		return tacticUrl;
	}

	public void setPopUpType(String popUpType) {
		this.popUpType = popUpType;
	}

	public void setPopUiStyle(String popUiStyle) {
		this.popUiStyle = popUiStyle;
	}

	public void setPopText(String popText) {
		this.popText = popText;
	}

	public String getPopText() {
		return popText;
	}

	public void setPopButtonStyle(String popButtonStyle) {
		this.popButtonStyle = popButtonStyle;
	}

	public void setPopUpdateVersion(String popUpdateVersion) {
		this.popUpdateVersion = popUpdateVersion;
	}

	public String getPopUpdateVersion() {
		return popUpdateVersion;
	}

	public void setPopAfterUpdateID(String popAfterUpdateID) {
		this.popAfterUpdateID = popAfterUpdateID;
	}

	public String getPopAfterUpdateID() {
		return popAfterUpdateID;
	}

	public void setPopPublisherId(String popPublisherId) {
		this.popPublisherId = popPublisherId;
	}

	public void setMustAgree(String mustAgree) {
		this.mustAgree = mustAgree;
	}

	/**
	 * Comparing from the constant side means an unset null value reads as false rather than
	 * throwing; the style checks work the same way.
	 */
	public boolean isFullScreen() {
		return "1".equals(popUpType);
	}

	/**
	 * A style other than 1 or 2, or none at all, makes both style checks false.
	 */
	public boolean isWenMingUiType() {
		return "1".equals(popUiStyle);
	}

	public boolean isLieWangUiType() {
		return "2".equals(popUiStyle);
	}

	/**
	 * True when the config carried pop update data.
	 */
	public boolean isNeedReShowPop() {
		// TextUtils.isEmpty treats null and the empty string alike, so only a non-empty id returns
		// true.
		return !TextUtils.isEmpty(popAfterUpdateID);
	}
}
