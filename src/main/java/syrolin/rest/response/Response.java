/*
 * Base result object for the REST layer. It holds a success flag, an integer code, a Problem
 * category and readable detail text, and starts in a success state with ok true, code 0 and both
 * references null. The nested Issue enum is a catalogue of failures, each binding a Problem, a
 * code and a message. Applying an Issue through the Issue constructor, Response.populateResponse
 * or Issue.populateResponse sets ok to false and copies the three values across. Endpoint
 * responses extend this class to add their payload and inherit the status fields unchanged. The
 * class is Serializable, so subclasses and their payloads travel through standard Java
 * serialization.
 */
package syrolin.rest.response;

import java.io.Serializable;

/**
 * The status fields are mutable through public setters. The ok flag follows the other fields only
 * through setProblem and the two populate methods, so setCode or setProblemDetails on their own
 * leave ok as it was.
 */
public class Response implements Serializable {
	/**
	 * Version id for Java serialization, which applies per class. For that reason each subclass
	 * below declares its own.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * Populate constant for OK responses
     */
    public final static Response OK_RESPONSE = new Response();


    /**
	 * Holds the common issue for this response
	 */
	private Problem problem = null;
	
	/**
	 * Specific error codes for the server response
	 */
	private int code = 0;
	
	/**
	 * More detailed information about the problem - user friendly
	 */
	private String problemDetails = null;
	
	/**
	 * Did this request succeed?
	 * True: Yes
	 * False: No
	 */
	private boolean ok = true;
	
	/**
	 * Enum of possible request problems
	 * This enum will help differentiate errors to let the
	 * client deal with specific problems.
	 */
	public enum Problem {
		/**
		 * Login failure problems
		 */
		LOGIN_FAILED,
		
		/**
		 * Invalid session problems
		 */
		INVALID_SESSION,
		
		/**
		 * Unexpected processing problem
		 */
		SYSTEM_ERROR,
		
		/**
		 * The request could not be processed - generic message
		 */
		REQUEST_FAILED,

		/**
		 * The client did not use the service as required.
		 */
		IMPLEMENTATION_ISSUE,

		/**
		 * Do not act on this response message. Just ignore and move on.
		 */
		VALIDATION_NEUTRAL

	}
	
	/**
	 * Enum of all the response codes
	 */
    public enum Issue {
        //Problem                                   //Code          //Details
        SERVER_ISSUE                                (Problem.SYSTEM_ERROR
                                                    ,-1000
                                                    ,"The server had an issue processing your request."),

        /**
         * The negative codes -1000 to -1003 cover server-side and client-implementation failures.
         * They sit apart from the positive domain codes further down, so the sign of a code alone
         * separates the two families.
         */
        SERVER_ISSUE_UNIMPLEMENTED                  (Problem.SYSTEM_ERROR
                                                    ,-1001
                                                    ,"The requested service has not yet been implemented."),

        /**
         * Although it sits in the negative block, this constant is classed REQUEST_FAILED rather
         * than SYSTEM_ERROR. A client that branches on the Problem therefore handles it like an
         * ordinary domain failure.
         */
        SERVER_ISSUE_INVALID_REQUEST                (Problem.REQUEST_FAILED
                                                    ,-1002
                                                    ,"The request is invalid"),

        /**
         * This is the only constant mapped to IMPLEMENTATION_ISSUE, so that category always
         * carries code -1003.
         */
        REPEATABLE_MISSING_GUID                     (Problem.IMPLEMENTATION_ISSUE
                                                    ,-1003
                                                    ,"Repeatable message sent without a GUID in the message."),


        /**
         * Codes 1 to 9 cover login, session and validation outcomes across several Problem
         * categories. A client that branches on category rather than code treats, for example,
         * codes 3, 4 and 5 alike as an invalid session, and codes 1, 6 and 8 alike as a failed
         * login.
         */
        INVALID_CREDENTIALS                         (Problem.LOGIN_FAILED
                                                    ,1
                                                    ,"The supplied credentials are not recognized."),

        SYSTEMUSER_ALREADY_EXISTS                   (Problem.REQUEST_FAILED
                                                    ,2
                                                    ,"The user already exists."),

        INVALID_USER_SESSION_EXPIRED                (Problem.INVALID_SESSION
                                                    ,3
                                                    ,"The session has expired."),

        INVALID_SECURITY_REQUIREMENTS               (Problem.INVALID_SESSION
                                                    ,4
                                                    ,"You dont have the correct access to call this method."),

        INVALID_USER_SESSION_FAILURE                (Problem.INVALID_SESSION
                                                    ,5
                                                    ,"The session is missing data."),

        UNRECOGNISED_CREDENTIALS                    (Problem.LOGIN_FAILED
                                                    ,6
                                                    ,"The supplied Google credentials could not be verified."),

        APP_TERMS_NOT_FOUND                         (Problem.REQUEST_FAILED
                                                   ,7
                                                   ,"Terms of service not found."),

        GOOGLE_CREDENTIALS_VERIFICATION_FAILURE     (Problem.LOGIN_FAILED
                                                    ,8
                                                    ,"The supplied email address could not be verified. Please contact your system admin"),

        /**
         * VALIDATOR_NEUTRAL is the only constant mapped to VALIDATION_NEUTRAL. Applying it still
         * sets ok to false, so a caller must read the Problem to tell that this response is meant
         * to be ignored rather than handled as a failure.
         */
        VALIDATOR_NEUTRAL                           (Problem.VALIDATION_NEUTRAL
                                                    ,9
                                                    ,"Cannot validate this request"),

        /**
         * From here the codes are grouped in per-domain blocks: 400s config, 500s player, 600s
         * system user, 700s company, 800s product and 900s campaign. After those come 1000 play
         * event, 2000 language pack, 3000 game proxy session, 4000s game, 5000 purchase, 6000 push
         * message, 7000s arcade, 8000s photo and 9000 resource.
         */
        CONFIG_NOT_CREATED                          (Problem.REQUEST_FAILED
                                                    ,400
                                                    ,"The config could not be created."),

        CONFIG_NOT_FOUND                            (Problem.REQUEST_FAILED
                                                    ,401
                                                    ,"The config does not exist."),

        PLAYER_ACCOUNT_NOT_CREATED                  (Problem.REQUEST_FAILED
                                                    ,500
                                                    ,"The player account could not be created."),

        PLAYER_ACCOUNT_NOT_FOUND                    (Problem.REQUEST_FAILED
                                                    ,501
                                                    ,"The player account does not exist."),

        PLAY_SESSION_NOT_ADDED                      (Problem.REQUEST_FAILED
                                                   ,502
                                                   ,"The play session could not be added."),

        VOUCHER_ALLOCATION_FAILED                   (Problem.REQUEST_FAILED
                                                   ,503
                                                   ,"Failed to allocate a voucher"),

        PLAYER_DEVICE_NOT_ADDED                     (Problem.REQUEST_FAILED
                                                   ,504
                                                   ,"Failed to add the player device."),
        /**
         * Declaration order does not follow code order here, because 506 is declared before 505.
         * An Issue's ordinal() therefore cannot stand in for its code.
         */
        PLAYER_DEVICE_NOT_UPDATED                   (Problem.REQUEST_FAILED
                ,506
                ,"Failed to update the player device."),
        VOUCHERS_UNAVAILABLE                        (Problem.REQUEST_FAILED
                ,505
                ,"There are no available vouchers."),

        SYSTEM_USER_ACCOUNT_NOT_CREATED             (Problem.REQUEST_FAILED
                                                   ,600
                                                   ,"The system user account could not be created."),

        SYSTEM_USER_ACCOUNT_NOT_FOUND               (Problem.REQUEST_FAILED
                                                   ,601
                                                   ,"The system user account does not exist."),

        COMPANY_NOT_CREATED                         (Problem.REQUEST_FAILED
                                                   ,700
                                                   ,"The company could not be created."),

        /**
         * This constant has the same details text as ARCADE_NOT_CREATED (7000) but code 701.
         * Clients have to tell the two apart by code, not by message.
         */
        COMPANY_ARCADE_NOT_CREATED                  (Problem.REQUEST_FAILED
                                                   ,701
                                                   ,"The arcade could not be created."),

        COMPANY_ARCADE_NOT_UPDATED                  (Problem.REQUEST_FAILED
                ,702
                ,"The arcade could not be updated."),

        COMPANY_ALREADY_EXISTS                      (Problem.REQUEST_FAILED
                ,703
                ,"A company with similar details already exists."),


        PRODUCT_NOT_CREATED                         (Problem.REQUEST_FAILED
                                                   ,800
                                                   ,"The product could not be created."),

        PRODUCT_NOT_FOUND                           (Problem.REQUEST_FAILED
                                                   ,801
                                                   ,"Loot item with specified details could not be found."),

        INVENTORY_NOT_FOUND                         (Problem.REQUEST_FAILED
                                                   ,802
                                                   ,"The inventory item doesn't exist."),

        PRODUCT_REDEMPTION_FAILED                   (Problem.REQUEST_FAILED
                                                   ,803
                                                   ,"Inventory redemption failed."),

        PRODUCT_REDEMPTION_NO_PRODUCTS_AVAILABLE    (Problem.REQUEST_FAILED
                                                   ,804
                                                   ,"Inventory redemption failed. There is no more available inventory to give away from this category."),

        PRODUCT_REDEMPTION_PERFORMED                (Problem.REQUEST_FAILED
                                                    ,805
                                                    ,"This item has been redeemed already."),

        CAMPAIGN_NOT_CREATED                        (Problem.REQUEST_FAILED
                                                   ,900
                                                   ,"The campaign could not be created."),

        CAMPAIGN_NOT_FOUND                          (Problem.REQUEST_FAILED
                                                   ,901
                                                   ,"The campaign with the specified details could not be found."),

        /**
         * An empty result set, such as having no campaigns at all, is reported as a REQUEST_FAILED
         * response with ok false rather than as a successful empty list.
         */
        CAMPAIGNS_NOT_FOUND                         (Problem.REQUEST_FAILED
                                                   ,902
                                                   ,"The are no campaigns setup on the system."),

        CAMPAIGN_NOT_UPDATED                        (Problem.REQUEST_FAILED
                                                   ,903
                                                   ,"The campaign could not be updated."),

        CAMPAIGN_NOT_DELETED                        (Problem.REQUEST_FAILED
                                                   ,904
                                                   ,"The campaign could not be deleted."),

        CAMPAIGN_PRODUCT_NOT_CREATED                (Problem.REQUEST_FAILED
                ,905
                ,"The campaign product could not be created."),

        CAMPAIGN_PRODUCT_NOT_FOUND                  (Problem.REQUEST_FAILED
                                                   ,906
                                                   ,"The campaign product with the specified details could not be found."),
        CAMPAIGN_PRODUCTS_NOT_FOUND                 (Problem.REQUEST_FAILED
                                                   ,907
                                                   ,"The specified campaign has no products to give away."),
        CAMPAIGN_PRODUCT_NOT_UPDATED                (Problem.REQUEST_FAILED
                                                   ,908
                                                   ,"The campaign product could not be updated."),

        CAMPAIGN_PRODUCT_NOT_DELETED               (Problem.REQUEST_FAILED
                   ,909
                   ,"The campaign product could not be deleted."),

        CAMPAIGN_NONE_ACTIVE                        (Problem.REQUEST_FAILED
                ,910
                ,"There are no active campaigns."),

        PLAY_EVENT_ALREADY_EXISTS                   (Problem.REQUEST_FAILED
                ,1000
                ,"This event has already been captured."),

        LANGUAGE_PACK_NOT_FOUND                     (Problem.REQUEST_FAILED
                ,2000
                ,"Language pack not found."),

        /**
         * In the domain ranges, this is the only constant classed INVALID_SESSION rather than
         * REQUEST_FAILED. Clients that handle invalid sessions by category therefore also catch a
         * missing game session here.
         */
        GAME_PROXY_SESSION_NOT_FOUND                (Problem.INVALID_SESSION
                                                   ,3000
                                                   ,"Game session not found."),

        GAME_NOT_CREATED                            (Problem.REQUEST_FAILED
                                                   ,4000
                                                   ,"The game could not be created."),

        GAME_NOT_FOUND                              (Problem.REQUEST_FAILED
                                                   ,4001
                                                   ,"The game with the specified details could not be found."),

        GAME_NOT_UPDATED                            (Problem.REQUEST_FAILED
                                                    ,4002
                                                    ,"The game could not be updated."),

        GAME_NOT_PART_OF_GROUP                      (Problem.REQUEST_FAILED
                ,4003
                ,"This game is not part of a group so group funcitons can not be executed."),

        GAME_IN_DRAFT_MODE                          (Problem.REQUEST_FAILED
                ,4004
                ,"This game is in draft. Please setup the required details to activate it."),

        /**
         * Like CAMPAIGNS_NOT_FOUND, an empty featured list (and, on the next constant, an empty
         * recommended list) comes back as a failed response rather than as success with no items.
         */
        NO_FEATURED_GAMES                           (Problem.REQUEST_FAILED
                ,4005
                ,"There are no featured games."),

        NO_RECOMMENDED_GAMES                        (Problem.REQUEST_FAILED
                ,4006
                ,"There are no recommended games."),

        GAME_ALREADY_IN_FEATURED_LIST               (Problem.REQUEST_FAILED
                ,4007
                ,"Game is already part of the featured list."),
        GAME_ALREADY_IN_RECOMMENDED_LIST            (Problem.REQUEST_FAILED
                ,4008
                ,"Game is already part of the recommended list."),

        PRODUCT_PURCHASE_FAILED                     (Problem.REQUEST_FAILED
                                                    ,5000
                                                   ,"The product purchase could not be recorded."),
        PRODUCT_ALREADY_PROCESSED                     (Problem.REQUEST_FAILED
                ,5000
                ,"This purchase has already been processed."),

        PUSH_NOTIFICATION_INVALID                   (Problem.REQUEST_FAILED
                                                   ,6000
                                                   ,"This message is invalid."),

        ARCADE_NOT_CREATED                          (Problem.REQUEST_FAILED
                                                   ,7000
                                                   ,"The arcade could not be created."),

        ARCADE_NOT_FOUND                            (Problem.REQUEST_FAILED
                                                   ,7001
                                                   ,"The arcade with the specified details could not be found."),

        ARCADE_NOT_UPDATED                          (Problem.REQUEST_FAILED
                                                   ,7002
                                                   ,"The arcade could not be updated."),

        ARCADE_GAME_NOT_CREATED                     (Problem.REQUEST_FAILED
                                                   ,7003
                                                   ,"The arcade game could not be created."),

        ARCADE_GAME_NOT_UPDATED                     (Problem.REQUEST_FAILED
                                                   ,7004
                                                   ,"The arcade game could not be updated."),

        ARCADE_GAME_NOT_FOUND                       (Problem.REQUEST_FAILED
                                                   ,7005
                                                   ,"The arcade game with the specified details could not be found."),

        PHOTO_NOT_ADDED                             (Problem.REQUEST_FAILED
                                                   ,8000
                                                   ,"Failed to create photo."),

        PHOTO_NOT_FOUND                             (Problem.REQUEST_FAILED
                                                   ,8001
                                                   ,"Photo not found."),


        RESOURCE_NOT_FOUND                          (Problem.REQUEST_FAILED
                                                   ,9000
                                                   ,"The uploaded resource record could not be found.");

        /**
         * These three fields are assigned once, by the constructor, and never again inside the
         * enum, so each constant always yields the same triple. Response reads them directly
         * because a class and its nested types may access each other's private members.
         */
        private Problem problem;
        private int code;
        private String details;

        /**
         * Enum constructors are implicitly private and run exactly once per constant when Issue is
         * first initialised.
         */
        private Issue(Problem problem, int code, String details) {
            this.problem = problem;
            this.code = code;
            this.details = details;
        }

        /**
         * This method mirrors Response.populateResponse(Issue). It writes the Response's private
         * status fields directly, sets ok to false and leaves any payload a subclass holds
         * untouched. A null response causes a NullPointerException.
         */
        public void populateResponse(Response response)
        {
            response.ok = false;
            response.code = this.code;
            response.problem = this.problem;
            response.problemDetails = this.details;
        }

        /**
         * Only the code has a getter on the enum. Outside code reaches the problem and details
         * only through a Response populated from the Issue.
         */
        public int getCode()
        {
            return code;
        }

    }

	/**
	 * No args constructor
	 */
    public Response()
    {
		
	}
	
	/**
	 * Constructor which provides the issue populated
	 * 
	 * @param issue
	 */
	public Response(Issue issue)
    {
		// Delegating to the no-arg constructor puts the field defaults (ok true, code 0, null
		// problem and details) in place before any issue is applied.
		this();
		// A null issue is accepted and produces a success-shaped response identical to the no-arg
		// one. Without this check, populateResponse would throw a NullPointerException when it
		// reads issue.code.
		if(issue != null)
        {
			populateResponse(issue);
		}
	}
	
	/**
	 * This lets a handler turn an already-built response into a failure, and it overwrites all
	 * four status fields. For example, SERVER_ISSUE gives ok false, code -1000, SYSTEM_ERROR and
	 * the server-issue message. The issue must be non-null.
	 */
	public void populateResponse(Issue issue)
    {
		ok = false;
		code = issue.code;
		problem = issue.problem;
		problemDetails = issue.details;
	}

	/**
	 * @return the ok
	 */
	public boolean isOk()
    {
		return ok;
	}

	/**
	 * @param ok the ok to set
	 */
	public void setOk(boolean ok)
    {
		// This changes only the flag. Problem, code and details are not cleared, so setOk(true) on
		// a failed response leaves its failure data in place.
		this.ok = ok;
	}

	/**
	 * @return the problem enum
	 */
	public Problem getProblem()
    {
		return problem;
	}

	/**
	 * @param problem the problem to set
	 */
	public void setProblem(Problem problem)
    {
		// Deriving ok from the problem keeps the two consistent: a non-null problem marks failure
		// and null marks success. Code and details keep whatever values they had before.
		this.ok = (problem == null);
		this.problem = problem;
	}

	/**
	 * @return the problemDetails
	 */
	public String getProblemDetails()
    {
		return problemDetails;
	}

	/**
	 * @param problemDetails the problemDetails to set
	 */
	public void setProblemDetails(String problemDetails)
    {
		// This does not touch ok, so detail text can be set on a response that still reports
		// success.
		this.problemDetails = problemDetails;
	}

	/**
	 * @return the code
	 */
	public int getCode()
    {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(int code)
    {
		// This is independent of ok, so setting a non-zero code on its own still leaves the
		// response reporting success.
		this.code = code;
	}
}
