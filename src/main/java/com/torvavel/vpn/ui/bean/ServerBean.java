/*
 * Describes one server entry: address, area code and name, VIP flag, load, delay and several
 * scoring values, with getters and setters. Identity rests on the area code and VIP flag alone, so
 * equals and hashCode treat two entries of the same area and tier as one, whatever their ip or
 * measured values. getAreaName fills the display name lazily from the area code, and formatNewBean
 * builds a separate copy of a given bean.
 */
package com.torvavel.vpn.ui.bean;

import java.io.Serializable;

import unnamed.AppUtils;

public class ServerBean implements Serializable {

    private static final long serialVersionUID = 1L;
    private String ip;
    private String areaSuoXie;
    private String areaName;
    private int isVipServer;
    private int load;
    private int delay;// 实际上就是ping值
    private int youxuanResult;
    private int signalResult;
    private int signalResultGrade;//信号等级
    private int currentChoose;
    private int drawableId;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public String getAreaSuoXie() {
        return areaSuoXie;
    }

    public void setAreaSuoXie(String areaSuoXie) {
        this.areaSuoXie = areaSuoXie;
    }

    public String getAreaName() {
    	// Looks the name up from areaSuoXie only when the stored name is null or empty and the
    	// code is non-empty, then stores the result, so calling this getter can change the object.
    	if((areaName == null || areaName.length() == 0) &&
    			(areaSuoXie != null && areaSuoXie.length() > 0)){
    		// If the lookup yields null or empty, the next call repeats it because the condition
    		// still holds.
    		areaName = AppUtils.getCountryName(areaSuoXie);
    	}
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public int getIsVipServer() {
        return isVipServer;
    }

    public void setIsVipServer(int isVipServer) {
        this.isVipServer = isVipServer;
    }

    public int getYouxuanResult() {
        return youxuanResult;
    }

    public void setYouxuanResult(int youxuanResult) {
        this.youxuanResult = youxuanResult;
    }

    public int getSignalResult() {
        return signalResult;
    }

    public void setSignalResult(int signalResult) {
        this.signalResult = signalResult;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getSignalResultGrade() {
		return signalResultGrade;
	}

	public void setSignalResultGrade(int signalResultGrade) {
		this.signalResultGrade = signalResultGrade;
	}

	public int getCurrentChoose() {
        return currentChoose;
    }

    public void setCurrentChoose(int currentChoose) {
        this.currentChoose = currentChoose;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerBean that = (ServerBean) o;

        // Equal areaSuoXie (two nulls count as equal) plus the same isVipServer makes two beans
        // equal; ip, load and delay are ignored, so a set keeps only one of them.
        if (isVipServer != that.isVipServer) return false;
        return areaSuoXie != null
                ? areaSuoXie.equals(that.areaSuoXie)
                : that.areaSuoXie == null;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal beans hash alike; a null code with
        // isVipServer 1 gives 31*0+1 = 1.
        int result = areaSuoXie != null ? areaSuoXie.hashCode() : 0;
        result = 31 * result + isVipServer;
        return result;
    }

    @Override
    public String toString() {
        return "ServerBean{" +
                "ip='" + ip + '\'' +
                ", areaSuoXie='" + areaSuoXie + '\'' +
                ", areaName='" + areaName + '\'' +
                ", isVipServer=" + isVipServer +
                ", load=" + load +
                ", delay=" + delay +
                ", youxuanResult=" + youxuanResult +
                ", signalResult=" + signalResult +
                ", signalResultGrade=" + signalResultGrade +
                ", currentChoose=" + currentChoose +
                ", drawableId=" + drawableId +
                '}';
    }

    /**
     * Copies from the argument, not from this; a null argument returns null.
     */
    public ServerBean formatNewBean(ServerBean bean){
        
        if(bean == null){
            return null;
        }
        ServerBean serverBean = new ServerBean();
        // youxuanResult is not copied, so it stays 0 in the new bean.
        serverBean.setCurrentChoose(bean.getCurrentChoose());
        serverBean.setLoad(bean.getLoad());
        serverBean.setIsVipServer(bean.getIsVipServer());
        serverBean.setIp(bean.getIp());
        // Reading via getAreaName can first fill the source bean's own areaName from its code.
        serverBean.setAreaName(bean.getAreaName());
        serverBean.setAreaSuoXie(bean.getAreaSuoXie());
        serverBean.setDelay(bean.getDelay());
        serverBean.setDrawableId(bean.getDrawableId());
        serverBean.setSignalResult(bean.getSignalResult());
        serverBean.setSignalResultGrade(bean.getSignalResultGrade());
        return serverBean;
    }
}
