/*
 * Names a data set, a field in it, a game, a player and a Function to apply; each setter stores
 * its argument unchanged and every field starts null.
 */
package syrolin.rest.request.player;

import syrolin.rest.request.Request;

public class RequestGetPlayerDataCalculated extends Request {
	private static final long serialVersionUID = 1L;

	/**
	 * ScoreBasic answers with scoresBasic, VotesBasic with topVotes. Scripts name these exactly.
	 */
	public enum Function {
		ScoreBasic, VotesBasic
	}

	private String dataSet;
	private String field;
	/**
	 * Boxed Boolean, so null is sent as-is rather than read as false.
	 */
	private Boolean group;
	private String gameCode;
	private String playerId;
	private Function function;

	public String getDataSet() {
		return dataSet;
	}

	public void setDataSet(String dataSet) {
		this.dataSet = dataSet;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	/**
	 * Returns null when group was never set, so unboxing the result into a boolean throws a
	 * NullPointerException.
	 */
	public Boolean getGroup() {
		return group;
	}

	public void setGroup(Boolean group) {
		this.group = group;
	}

	public String getGameCode() {
		return gameCode;
	}

	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}
}
