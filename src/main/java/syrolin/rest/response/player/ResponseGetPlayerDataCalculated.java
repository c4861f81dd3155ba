/*
 * Bundles two computed views for a player: ScoresBasic holds score placements and TopVotes holds
 * vote tallies, each built from small nested Serializable classes with public fields and no
 * accessors. Either part is null until its setter runs.
 */
package syrolin.rest.response.player;

import java.io.Serializable;

import syrolin.rest.response.Response;

public class ResponseGetPlayerDataCalculated extends Response {
	private static final long serialVersionUID = 1L;

	private ScoresBasic scoresBasic;
	private TopVotes topVotes;

	public ResponseGetPlayerDataCalculated() {
		super();
	}

	public ResponseGetPlayerDataCalculated(Issue issue) {
		super(issue);
	}

	public ScoresBasic getScoresBasic() {
		return scoresBasic;
	}

	public void setScoresBasic(ScoresBasic scoresBasic) {
		this.scoresBasic = scoresBasic;
	}

	public TopVotes getTopVotes() {
		return topVotes;
	}

	public void setTopVotes(TopVotes topVotes) {
		this.topVotes = topVotes;
	}

	/**
	 * totalVotes and each Vote.number are boxed Integers and may be null; myvote is kept
	 * separately from the votes array.
	 */
	public static class TopVotes implements Serializable {
		private static final long serialVersionUID = 1L;
		public Integer totalVotes;
		public Vote[] votes;
		public Vote myvote;
	}

	public static class Vote implements Serializable {
		private static final long serialVersionUID = 1L;
		public String vote;
		public Integer number;
	}

	/**
	 * myPosition is a primitive long, so it reads 0 when unset, unlike the boxed placement in
	 * Score, which reads null.
	 */
	public static class ScoresBasic implements Serializable {
		private static final long serialVersionUID = 1L;
		public Score[] topPlacements;
		public long myPosition;
		public Score[] myPlacements;
	}

	public static class Score implements Serializable {
		private static final long serialVersionUID = 1L;
		public Long placement;
		public String player;
		public Double score;
	}
}
