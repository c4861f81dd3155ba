/*
 * Serializable description of either a reward or an application target. It is built through its
 * two static factories, and its fields have no setters. A reward sets only type and rewardId. An
 * application sets type, protocol, ip, name and args and leaves rewardId null.
 */
package torrerix.model;

import java.io.Serializable;

public class UrlDetails implements Serializable {
	private static final long serialVersionUID = 1L;

	public static enum Type{Application,Reward}
	
	public static UrlDetails createReward( String rewardId ) {
		UrlDetails ret = new UrlDetails();
		ret.type = Type.Reward;
		ret.rewardId = rewardId;
		return ret;
	}
	
	public static UrlDetails createApplication( ControlerModel.Protocol protocol, String ip, String name, String[] args ) {
		UrlDetails ret = new UrlDetails();
		ret.type = Type.Application;
		ret.protocol = protocol;
		ret.ip = ip;
		ret.name = name;
		ret.args = args;
		return ret;
	}
	
	
	private Type type;
	private ControlerModel.Protocol protocol;
	private String rewardId;
	private String ip;
	private String[] args;
	private String name;

	public ControlerModel.Protocol getProtocol() {
		return protocol;
	}

	public String getRewardId() {
		return rewardId;
	}

	public String getIp() {
		return ip;
	}

	public String[] getArgs() {
		return args;
	}

	public String getName() {
		return name;
	}

	/**
	 * Check this first, because the getters that belong to the other kind return null.
	 */
	public Type getType() {
		return type;
	}
	
	
}
