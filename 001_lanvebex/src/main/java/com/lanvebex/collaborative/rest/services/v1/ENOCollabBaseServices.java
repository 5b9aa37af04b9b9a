/*
 * Serves REST endpoints under /transferOwnership that check whether business objects can move to
 * another owner, collaborative space and organization, list the possible targets, and find active
 * persons to pick from. Most endpoints read a JSON body, flatten its "requests" array into a
 * comma-split string array and pass it to a TeamSecurityServices_mxJPO program method through
 * JPO.invoke or JPO.invokeLocal. The String arrays that come back are matched by index to the
 * input ids and turned into JSON entries keyed by physicalId. Private helpers run MQL on the same
 * Context: owner, organization and project reads and assignment reads run after
 * ContextHelper.setAdminContext and then switch back with setUserContext. getOwners is the one
 * endpoint that shuts down the Context itself on every path after authentication.
 */
package com.lanvebex.collaborative.rest.services.v1;

import com.lanvebex.basicServicesClasses.ContextHelper;
import com.lanvebex.basicServicesClasses.MQLServices;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;
import com.matrixone.jsystem.util.Sys;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Every endpoint path below is resolved relative to this base path.
 */
@Path("/transferOwnership")
public class ENOCollabBaseServices extends RestService
{
	/**
	 * java.util.logging message pattern; the {0} placeholder is filled with the exception text
	 * passed as the log parameter.
	 */
	private static final String MSG_EXCEPTION="Got exception: {0}";
	/**
	 * Logged by getOwners when authentication yields no context, just before it answers 401.
	 */
	private static final String MSG_401="Context is null, returning error code 401 - Unauthorized status";
	private static final String MSG_UNDER_CHANGE_MSG= "Object is under change action ";
	private static final String CLASS_NAME=ENOCollabBaseServices.class.getName();
	private final XLogger _logger = XLoggerFactory.getXLogger(this.getClass().getName());
	
	private static final String _REVISION_="title";
	private static final String _VIEWABLE_="Viewable";
	private static final String _CGRVIEWABLE_="CgrViewable";
	private static final String _VERSIONOF_="VersionOf";
	private static final String _SLASH_="|";
	private static final String str_UNAUTH_ACCESS = "Unauthorised Access";
	private static final String str_NAME = "name";
	private static final String str_RESULTS = "results";
	
	public static final String SELECT_PLM_ENTITY_VNAME = "attribute[PLMEntity.V_Name]";
	public static final String SELECT_TITLE = "attribute[Title]";
	public static final String SELECT_PHYSICALID = "physicalid";

	private static final String JSON_MIME_TYPE = "application/json";	
	private static final String SELECT_MARKETING_NAME = "attribute[Marketing Name]";
	private static final String SELECT_CHANGE_ID = "attribute[Change Id]";	
	
	// personInfo
    private static final String SELECT_PERSON_FULLNAME ="fullName";  
    
    private static final String QUERY_WILDCARD = "*";
    /**
     * Logged by getOwners when the pattern is null or made only of asterisks, just before it
     * answers 400.
     */
    private static final String MSG_400 = "Request parameter is null, returning error code 400 - Bad request";
    private static final String SELECT_PROJECT_MATURITY = "project.maturity";
    private static final String EMPTY_STRING = "";
	/**
	 * MQL template filled by selectFromBus: $1 is the object id, $2 the select expression and $3
	 * the dump separator.
	 */
	private static final String PRINT_BUS_CMD = "print bus $1 select $2 dump $3";
	
	private static final String SELECT_ORGNAME = "from[Security Context Organization].to.name";
    private static final String SELECT_PRJNAME = "from[Security Context Project].to.name";
    /**
     * MQL match operator followed by the opening quote of the value; each caller closes the quote
     * with QPAR or QUOTE.
     */
    private static final String LIKEQ = " ~~ '";
    private static final String SELECT_PNOVISIBILITY = "from[Security Context Project].to.attribute[PnO Visibility].value";
    
	private static final String SELECT_NAME = "name";
	private static final String SELECT_FIRSTNAME = "attribute[First Name].value";
	private static final String SELECT_LASTNAME = "attribute[Last Name].value";
	
	private static final String LEFTPAR = "(";
	private static final String RIGHTPAR = ")";
	private static final String QUOTE = "'";

    private static final String AND = " && ";
    /**
     * Starts a new or-ed group in buildWhereClause; each group is closed with QPAR or RIGHTPAR.
     */
    private static final String ORPAR = "||(";
    private static final String QPAR = "')";
    private static final String PAR = ")";
    
    private static final String WHERECLAUSE_FIRSTNAME = "attribute[First Name]";
	private static final String WHERECLAUSE_LASTNAME = "attribute[Last Name]";
	
	private static final String SPACE = " ";
	private static final String TYPE_PERSON = "Person";
	private static final String PRJ_SUFFIX = "_PRJ";

	private static final String DASH = "-";
	private static final String TYPE_SECURITYCONTEXT = "Security Context";
	private static final String UNICITY="__@@unicity@@__";	
	private static final String PERSON_ACTIVE="current";
	private static final String WHERECLAUSE_PERSON_ACTIVE = "current smatch Active";
	/**
	 * Name of the MQL expression read in transferOwnershipUpdate; the per-object credential checks
	 * run only when its value equals TRUE, ignoring case.
	 */
	private static final String CHECKMISMATCHCREDENTIALS_EXPR = "checkMoveforUnassignedCredentials";

	
	
	/**
	 * Undoes five HTML entities before URL decoding in canUserChangePOV_ChecksWithUserQuery.
	 */
	private static String _htmlUnescape(String html) 
	{
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<"; the first call uses
		// replaceAll, but "&quot;" holds no regex metacharacters, so it works as a literal.
		return html.replaceAll("&quot;", "\"").replace("&#39;", "'").replace(
				"&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}
	
	
	/**
	 * Builds a response without cache instruction
	 * 
	 * @param success
	 *            parameter indicating that the result is positive
	 * @param resultString
	 *            the String representing the result
	 * @return the reponse
	 */
	public static Response buildResponseWithNoCache(boolean success, String resultString)
	{
		// A maxAge of 0 forces the no-cache branch of buildResponseWithCache.
		return buildResponseWithCache(success, resultString, 0);
	}
	
	/**
	 * Builds a response with cache instruction of given time There is no cache
	 * is time is set to 0
	 * 
	 * @param success
	 *            parameter indicating that the result is positive
	 * @param resultString
	 *            the String representing the result
	 * @param maxAge
	 *            cache duration in seconds
	 * @return the response
	 */
	public static Response buildResponseWithCache(boolean success, String resultString, int maxAge)
	{
		// Only a successful response carries resultString as a JSON body; a failed one has no
		// body.
		Response.ResponseBuilder builder = null;
		
		// Build the response
		if(success)
		{
			builder = Response.ok(resultString, JSON_MIME_TYPE);
		}
		else
		{
			// Failures use status 418 and drop resultString.
			builder = Response.status(418);
		}
		
		// If we explitily allow cache change headers else only allow no cache
		if(maxAge !=0 && success)
			builder.header("Cache-Control","max-age="+maxAge);
		else
		{
			// Force no cache
			builder.header("Cache-Control","max-age=0, no-cache, no-store, must-revalidate");
			builder.header("Pragma","no-cache");
			builder.expires(new Date(0));
		}
		
		// Building the response
		return builder.build();
	}

	/**
	 * Sets the context locale from the first Accept-Language entry, falling back to en-US when the
	 * header is missing or empty.
	 */
	public static void setContextLocaleFromRequest(Context ctx,HttpServletRequest req) throws Exception {
		Locale browserLocale = Locale.forLanguageTag("en-US");

		String browserLocaleString = req.getHeader("Accept-Language");
		if(browserLocaleString!=null && !"".equals(browserLocaleString)) {
			String[] locales = browserLocaleString.split(",");		
			// Only the first comma-separated entry is used, with its quality part cut off:
			// "de-DE;q=0.9, en;q=0.8" gives "de-DE".
			browserLocale = Locale.forLanguageTag(locales[0].split(";")[0].trim());
		}			

		ctx.setLocale(browserLocale);
	}

		
	/**
	 * Checks whether the collaborative space, organization and responsible of the given objects can be changed.
	 */
	@PUT
    @Path("/canUserChangePOV")
    @Produces({"application/json", "application/ds-json"})
	public Response canUserChangePOV(@jakarta.ws.rs.core.Context HttpServletRequest request) throws MatrixException 
    {	
		// Reports, for each requested object, whether its collaborative space, organization and
		// responsible can change, plus its pre-check errors.
		System.out.print("canUserChangePOV_new");
		Context ctx = null;
        
       //check auth
    	try {
    		// Any authentication failure is answered with 500 and a JSON error message, not with
    		// 401.
    		ctx = getAuthenticatedContext(request, true);    		
        } catch (Exception e) {
	           return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"" + e.getMessage() +"\"}")).build();
	    }                
                
    	try {  		  		
            request.getInputStream();
            request.getContentType();
            // The body must be a JSON object with a "requests" array of object ids.
            ServletInputStream servletInputStream = request.getInputStream();
    
            JsonReader jsonReader = Json.createReader(servletInputStream);
            JsonObject jsonInput = jsonReader.readObject();
            // When "requests" is absent, requests is null and toString throws; the outer catch
            // then answers 500.
            JsonValue requests = jsonInput.get("requests"); 
            
            
            // The array's JSON text is flattened: ["id1","id2"] loses its quotes, giving
            // [id1,id2], and the substring removes the brackets, leaving "id1,id2".
            String strValue = requests.toString();
            strValue = strValue.replaceAll("\"", "");
            
            strValue = strValue.substring(1,strValue.length()-1);            
            
            
            // Ids must not contain commas or quotes, or they are split or altered here; an empty
            // array gives "" and so one empty id.
            String[] inputLines = strValue.split(",");
    
    		// Both flags are read once per request and copied into every error entry below.
    		boolean isCSE = checkForCSE(ctx);
    		boolean isDEBUG = checkForDEBUGVar(ctx);
    		
    		System.out.println("************** isCSE_NEW= "+ isCSE);
    		
            // The returned list holds four String arrays, read by index below: 0 space flags, 1
            // organization flags, 2 responsible flags, 3 error texts; entry i of each belongs to
            // inputLines[i].
            ArrayList argsList = (ArrayList)JPO.invoke(ctx, "TeamSecurityServices_mxJPO", null, "canUserChangePOV_ChecksBeforeUserChoice_New", inputLines, ArrayList.class);
    
            JSONArray jArrayResults = new JSONArray();
            long timeStampStringObject = 0;
            JSONObject js = new JSONObject();
            
            
            
            // Each flag array adds its own entry per object, so one physicalId can appear in up to
            // four separate result entries; an array longer than inputLines throws and ends in
            // 500.
            if(argsList.get(0) != null)
            {
                if((((String[])argsList.get(0)).length)>0)
                {
                    for (int i = 0; i < (((String[])argsList.get(0)).length); i++)
                    {
                    js=new JSONObject();
                    js.put("CSTransferFlag", ((String[])argsList.get(0))[i]);
                    js.put("physicalId", inputLines[i]);
                    jArrayResults.put(js);
                 
                    }

                }
             }
         
            if(argsList.get(1) != null)
            {
                if((((String[])argsList.get(1)).length)>0)
                {
                    for (int i = 0; i < (((String[])argsList.get(1)).length); i++)
                    {
                    js=new JSONObject();
                    js.put("OrgTransferFlag", ((String[])argsList.get(1))[i]);
                    js.put("physicalId", inputLines[i]);
                    jArrayResults.put(js);
                 
                    }

                }
             }
            
            if(argsList.get(2) != null)
            {
                if((((String[])argsList.get(2)).length)>0)
                {
                    for (int i = 0; i < (((String[])argsList.get(2)).length); i++)
                    {
                    	js=new JSONObject();
                        js.put("RespTransferFlag", ((String[])argsList.get(2))[i]);
                        js.put("physicalId", inputLines[i]);
                        jArrayResults.put(js);
	                    
                    }
                }
                
             }

            
            // Error texts go through a different path than the flag arrays: an empty array here
            // still adds one entry.
            if(argsList.get(3) != null)	{
                if((((String[])argsList.get(3)).length)>0)
                {
                    for (int i = 0; i < (((String[])argsList.get(3)).length); i++)
                    {
                    	js=new JSONObject();
                    	
                    	// An empty error text means the object passed its checks and is reported
                    	// as "success".
                    	if ( ((String[])argsList.get(3))[i].isEmpty() ) {
                			js.put("ErrorList", "success");
                			if (isCSE == true)
                				js.put("CSE", true);
                			if(isDEBUG == true)
                				js.put("LifecycleCheckCommand", true);
                		}
                		else {
                			js.put("ErrorList", ((String[])argsList.get(3))[i]);
                			if (isCSE == true)
                				js.put("CSE", true);
                			if(isDEBUG == true)
                				js.put("LifecycleCheckCommand", true);
                		}
                    	
                    js.put("physicalId", inputLines[i]);
                    jArrayResults.put(js);
                    }
                }
               else {
                	js=new JSONObject();
                	js.put("ErrorList","Transfer Failed");
                	jArrayResults.put(js);
                }
             }
   		
   		        		
    		// The client receives {"results":[...]} with all entries from the four arrays in
    		// order.
    		js=new JSONObject();
    		js.put(str_RESULTS, jArrayResults);
    		
            return Response.ok(js.toString(), MediaType.APPLICATION_JSON_TYPE).build();                                    
    	} catch(Exception e) {
    		// The exception message is inserted into the JSON text without escaping, so a message
    		// containing quotes produces invalid JSON.
    		return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"" + e.getMessage() +"\"}")).build();
    	}
    }
    
    
    /**
     * Checks the transfer of the given objects to the chosen user, collaborative space and organization.
     * 
     * @param request
     * @return Response
     * @throws IOException
     */
    @PUT
    @Path("/transferOwnershipPreCheck")
    @Produces({"application/json", "application/ds-json","application/json"})
    public Response transferOwnershipUpdate(@jakarta.ws.rs.core.Context HttpServletRequest request) throws IOException
    {   	    
    	
    	// Checks, for each object, whether moving it to the chosen user, collaborative space and
    	// organization is allowed, and reports a VALIDTRIPLE flag per object.
    	Context ctx = null;
		try {
			System.out.print("transferOwnershipPreCheck ");
	 		        
			// checking auth
			 try {
				 // Failure to authenticate or to set the locale answers 401 with a plain text
				 // body.
				 ctx = authenticate(request);
				 setContextLocaleFromRequest(ctx,request);
			 }catch (Exception e) {
				 return Response.status(401).entity(str_UNAUTH_ACCESS).build();
			 }    
		     request.getInputStream();		        
		     String strType = request.getContentType();			        
		     ServletInputStream servletInputStream = request.getInputStream() ; 
		        
		     boolean isWebserviceCompliant = false;
		     String constStrAuthContext = "DS-Change-Authoring-Context";
		     // The header's presence sets isWebserviceCompliant; no later step in this method
		     // reads that flag.
		     String strChangeAuthContext = request.getHeader(constStrAuthContext);
			
		     if(null!=strChangeAuthContext && strChangeAuthContext.length() !=0)
		    		isWebserviceCompliant = true;				    	    

		    // Read once and added to every error entry below.
		    boolean isCSE = checkForCSE(ctx);
		    System.out.println("************** isCSE = "+ isCSE);
				    
		    JsonReader jsonReader = null;
		    JsonValue requests = null;
		    JsonObject jObject = null;
				    
			jsonReader = Json.createReader(servletInputStream);
			jObject = jsonReader.readObject();	    		    				    					   				    	
				    	
			requests = jObject.get("requests"); 
			String strValue = requests.toString();
				    	
			strValue = strValue.replaceAll("\"", "");
				    	
			// Flattened the same way as in canUserChangePOV, for example ["jdoe","","","id1"]
			// becomes "jdoe,,,id1".
			strValue = strValue.substring(1,strValue.length()-1);				    	
			// Layout: entry 0 target user, 1 target collaborative space, 2 target organization,
			// then the object ids. The example above splits to {"jdoe","","","id1"}.
			String[] objStringRequests = strValue.split(",");
				    							    	
			String[] argsChkFor=new String[4];
			// With fewer than three entries the array size is negative and the outer catch answers
			// 500; split also drops trailing empty entries, so ["u","",""] gives one entry.
			String[] objStringOfObjectIds = new String[objStringRequests.length-3]; // excluding first 3 arguments to get only objectIds
			int m=0;
			for(int i=3; i<objStringRequests.length; i++) {
				 objStringOfObjectIds[m] = objStringRequests[i];
				 m++;
			}


			ArrayList <HashMap> responseList = new ArrayList<HashMap>();
					
				// Joins the ids back with commas into argsChkFor[0]; with no ids it stays null.
				for(int i=3;i<objStringRequests.length;i++)
				{			
					if(i==3)
						argsChkFor[0] = objStringRequests[i] ;
					else
						argsChkFor[0] = argsChkFor[0] + "," + objStringRequests[i];

				}
				
			String objString = argsChkFor[0];
			// argsChkFor becomes {ids, user, space, org}, the order
			// canUserChangePOV_ChecksAfterUserChoice receives.
			argsChkFor[1] = objStringRequests[0];  
			argsChkFor[2] = objStringRequests[1];
			argsChkFor[3] = objStringRequests[2];

			// The result holds two String arrays: index 0 transfer flags and index 1 error texts,
			// each aligned with objStringOfObjectIds.
			ArrayList argsList = (ArrayList)JPO.invoke(ctx, "TeamSecurityServices_mxJPO", null, "canUserChangePOV_ChecksAfterUserChoice", argsChkFor, ArrayList.class);

			JSONArray jArrayChkFor = new JSONArray();
			long timeStampStringObject =0;

			JSONObject js = new JSONObject();
			String role = null;
			String strPersonName = null;
			
			strPersonName = ctx.getUser();
			role = ctx.getRole();
			// For a role "ctx::R.O.P", strRoleName is "P" and TRANSFER_ROLE is "O"; a role with no
			// dot makes the second substring throw, and the request ends in 500.
			String strRoleName = role.substring(role.lastIndexOf('.')+1);
			String TRANSFER_ROLE = role.substring(role.indexOf('.')+1,role.lastIndexOf('.'));
			
			String strUser = "";
			String strProject = "";
			String strOrg = "";	
			
			// Blank target parts stay as empty strings; the branches below treat an empty string
			// as "not chosen".
			if(null!=argsChkFor[1] && !argsChkFor[1].isEmpty())
				strUser = argsChkFor[1];
			
			if(null!=argsChkFor[2] && !argsChkFor[2].isEmpty())
				strProject = argsChkFor[2];
			
			if(null!=argsChkFor[3] && !argsChkFor[3].isEmpty())
				strOrg = argsChkFor[3];
			
			String strCheckCredentialsExprValue = MQLServices.getExpressionValue(ctx, CHECKMISMATCHCREDENTIALS_EXPR);
			// security contexts already read per owner
			HashMap<String, HashSet<String>> hmOwnerDetails = new HashMap<String, HashSet<String>>();
			
			if (argsList.get(0) != null) {

				 if((((String[])argsList.get(0)).length) > 0)
	                {
		                    for (int i = 0; i < (((String[])argsList.get(0)).length); i++) {
		                    	 js=new JSONObject();
		                         js.put("TransferFlag", ((String[])argsList.get(0))[i]);
		                         js.put("physicalId", objStringOfObjectIds[i]);
		                         jArrayChkFor.put(js);	                    
		                     }
	                 }
					else {                                                    
	                    js=new JSONObject();
	                    js.put("TransferFlag", "");
	                    jArrayChkFor.put(js);
	                }
			}
				
			boolean isContextValid = true;
			
			// When this environment variable has the value tested below, the full check runs even
			// if parts of the target are blank.
			String strOdtLogName = Sys.getEnv("ODT_LOG_NAME");
		    if(null == strOdtLogName)
		    	strOdtLogName = "";
		    
		    // full target given: validate user, collaborative space and organization together
		    if( (!strUser.isEmpty() && !strProject.isEmpty() && !strOrg.isEmpty() ) || ("ENOTransferOwnership_Precheck_REST_TST".equals(strOdtLogName)) ) 			
				isContextValid = isValidCSOrgForUser(ctx, strUser, strProject, strOrg);
				
			if (argsList.get(1) != null) {

				if ((((String[]) argsList.get(1)).length) > 0) {
					for (int i = 0; i < (((String[]) argsList.get(1)).length); i++) {
						js = new JSONObject();

						// An empty error text means the object passed and is reported as
						// "success".
						if (((String[]) argsList.get(1))[i].isEmpty()) {
							js.put("ErrorList", "success");
							if (isCSE == true)
								js.put("CSE", true);
						} else {
							js.put("ErrorList", ((String[]) argsList.get(1))[i]);
							if (isCSE == true)
								js.put("CSE", true);
						}
						
						// Validating with owner, project org.
						boolean isBusPrjOrgExists = true;
						
						// Without the expression set to TRUE, isBusPrjOrgExists stays true and
						// every object is reported with VALIDTRIPLE true.
						if(null != strCheckCredentialsExprValue && "TRUE".equalsIgnoreCase(strCheckCredentialsExprValue))
						{								
							// Returns "owner|organization|project" of the object, for example
							// "o1|OrgA|SpaceB", or "" when the id is empty or the read fails.
							String strOwnerOrgProject = getOwnerOrgProjectOfId(ctx, objStringOfObjectIds[i]);
							String strOwnerId = "";
							String strPrjNameOfBusID = "";
							String strOrgNameOfBusID = "";
							
							if(strOwnerOrgProject.isEmpty())
								isBusPrjOrgExists = false;
							else {
								String[] colArr = strOwnerOrgProject.split("\\|");
								
								// Any other count marks the object invalid; because split drops
								// trailing empty fields, "o1|OrgA|" gives two parts and fails
								// here.
								if(colArr.length != 3)
									isBusPrjOrgExists = false;
								else {
									strOwnerId = colArr[0];
									strOrgNameOfBusID = colArr[1];
									strPrjNameOfBusID = colArr[2];
								}
							}
												
							// Only a user was chosen: the object's own project and organization
							// must be valid for that user.
							if(isBusPrjOrgExists && !strUser.isEmpty() && strProject.isEmpty() && strOrg.isEmpty())
							{
								// Only the user given: project and org come from the object
								isBusPrjOrgExists = isValidCSOrgForUser(ctx, strUser, strPrjNameOfBusID, strOrgNameOfBusID);
										
								js.put("user", strUser);
								js.put("project", strPrjNameOfBusID);
								js.put("org", strOrgNameOfBusID);
								
							}
							else if(isBusPrjOrgExists && !strUser.isEmpty() && !strProject.isEmpty() && strOrg.isEmpty())
							{
								// Org comes from the object
								isBusPrjOrgExists = isValidCSOrgForUser(ctx, strUser, strProject, strOrgNameOfBusID);
								
								js.put("user", strUser);
								js.put("project", strProject);
								js.put("org", strOrgNameOfBusID);
								
							}
							else if(isBusPrjOrgExists && !strUser.isEmpty() && strProject.isEmpty() && !strOrg.isEmpty())
							{
								// Project comes from the object
								String contextWithProject = strRoleName;
								isBusPrjOrgExists = isValidCSOrgForUser(ctx, strUser, strPrjNameOfBusID, strOrg);
								
								js.put("user", strUser);
								js.put("project", strPrjNameOfBusID);
								js.put("org", strOrg);
								
							}
							else if(isBusPrjOrgExists && strUser.isEmpty() && !strProject.isEmpty() && strOrg.isEmpty())
							{
								// Current owner must hold the object's org with the target project
								if(!hmOwnerDetails.containsKey(strOwnerId))
									hmOwnerDetails.put(strOwnerId, getAllSCForOwner(ctx, strOwnerId));
								final String orgProject = strOrgNameOfBusID + "." + strProject;
								// This is a substring test on assignment strings, so
								// "ctx::Role.OrgA.SpaceB" satisfies "OrgA.SpaceB", and so would
								// "OrgA.SpaceB2".
								if(!hmOwnerDetails.get(strOwnerId).stream().anyMatch(sc -> sc.contains(orgProject)))
									isBusPrjOrgExists = false;
									
								// The reported user is the current owner, since no target user was
								// chosen.
								js.put("user", strOwnerId);
								js.put("project", strProject);
								js.put("org", strOrgNameOfBusID);
									
							}
							else if(isBusPrjOrgExists && strUser.isEmpty() && strProject.isEmpty() && !strOrg.isEmpty())
							{
								// Current owner must hold the target org with the object's project
								if(!hmOwnerDetails.containsKey(strOwnerId))
									hmOwnerDetails.put(strOwnerId, getAllSCForOwner(ctx, strOwnerId));
								final String orgProject = strOrg + "." + strPrjNameOfBusID;
								if(!hmOwnerDetails.get(strOwnerId).stream().anyMatch(sc -> sc.contains(orgProject)))
									isBusPrjOrgExists = false;

								js.put("user", strOwnerId);
								js.put("project", strPrjNameOfBusID);
								js.put("org", strOrg);
								
							}
							else if(isBusPrjOrgExists && strUser.isEmpty() && !strProject.isEmpty() && !strOrg.isEmpty())
							{
								// Current owner must hold the target org with the target project
								if(!hmOwnerDetails.containsKey(strOwnerId))
									hmOwnerDetails.put(strOwnerId, getAllSCForOwner(ctx, strOwnerId));
								final String orgProject = strOrg + "." + strProject;
								if(!hmOwnerDetails.get(strOwnerId).stream().anyMatch(sc -> sc.contains(orgProject)))
									isBusPrjOrgExists = false;
								
								js.put("user", strOwnerId);
								js.put("project", strProject);
								js.put("org", strOrg);
								
							}
							else if(!strUser.isEmpty() && !strProject.isEmpty() && !strOrg.isEmpty())
							{								
								if(isContextValid)
									isBusPrjOrgExists = true;
								else
									isBusPrjOrgExists = false;
								
								js.put("user", strUser);
								js.put("project", strProject);
								js.put("org", strOrg);
								
							}
						}
						
						// VALIDTRIPLE carries the outcome of the owner, organization and project
						// checks.
						if(true == isBusPrjOrgExists)
							js.put("VALIDTRIPLE",true);
						else
							js.put("VALIDTRIPLE",false);
						
						js.put("physicalId", objStringOfObjectIds[i]);
						jArrayChkFor.put(js);
					}

				}

				else {
					js = new JSONObject();
					js.put("ErrorList", "Transfer Failed");
					jArrayChkFor.put(js);
				}
			}
			
			js = new JSONObject();
			js.put(str_RESULTS, jArrayChkFor);

			return Response.ok(js.toString(), MediaType.APPLICATION_JSON_TYPE).build();

		} catch(Exception e) {
				// This endpoint answers errors with the exception's toString as the body, not with
				// the JSON error used by the others.
				return Response.serverError().entity(e.toString()).build();
		}
   
    }
    

    
    /**
     * Lists the owners, organizations or collaborative spaces the given objects can be transferred to.
     * @param type what to list: user, org and/or collabspace
     * @return Json Array of Owner
     */
    @PUT
    @Path("/canUserChangePOV_ChecksWithUserQuery/{type}") // use owner  OR org OR Collaborative Space
    @Produces({"application/json", "application/ds-json"})
    public Response canUserChangePOV_ChecksWithUserQuery(@jakarta.ws.rs.core.Context HttpServletRequest request, @QueryParam("user") String user, @QueryParam("org") String org,@QueryParam("collabSpace") String collabSpace, @PathParam("type") String type ) throws Throwable {
    	// Returns candidate owners, organizations and/or collaborative spaces for the objects
    	// listed in "businessObject", depending on the words in the type path segment.
    	System.out.print("canUserChangePOV_ChecksWithUserQuery ");
    	Context ctx = null;
       
       // checking auth
        try {
    		   // Any authentication failure is answered with 500 and a JSON error message.
    		   ctx = getAuthenticatedContext(request, true);    		
            } catch (Exception e) {
    	        return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"" + e.getMessage() +"\"}")).build();
    	    }                

    	try
    	{    	
           request.getInputStream();
           request.getContentType();				
           ServletInputStream servletInputStream = request.getInputStream(); 

           JsonValue requests = null;
	       JsonReader jsonReader = null;
	       JsonObject jsonOwnerInput = null;				        
	       String ID="";

           jsonReader = Json.createReader(servletInputStream);
		   jsonOwnerInput = jsonReader.readObject(); 		    
				        
		    // Parse businessObject.
		    JsonArray jsonBOArray = jsonOwnerInput.getJsonArray("businessObject");

		    // Builds a comma-joined id list, for example "id1,id2", from each entry's objectID.
		    for (int i = 0; i < jsonBOArray.size(); i++) {
		    	JsonObject jsonBOAttr = jsonBOArray.getJsonObject(i);
		    	if(ID.isEmpty()) {
		    		ID = jsonBOAttr.getString("objectID"); 
		    	} else {
		    		ID = ID + "," + jsonBOAttr.getString("objectID");
		    	}		    	       
		     }
		      
			
		    requests = jsonOwnerInput.get("requests"); 
		    
		    String[] argsChkUserQuery=new String[4];
		    int nOrgNameSize = 0;
			int nCollabSpaceIDSize = 0;
			int nCollabSpaceTitleSize = 0;  
			
		    JSONArray jArrayOwner = new JSONArray();
		    
			// The words are tested with contains, so a type such as "user,org" fills both the
			// person and the organization sections of one response.
			if(type.contains("user")) {
				
				// The parameter is HTML-unescaped and then URL-decoded, so "a%20b" and "a+b" both
				// become "a b"; a missing parameter throws here and ends in 500.
				String decodedString = URLDecoder.decode(_htmlUnescape(user),"UTF-8");
				
				// Each query branch passes {ids, searched value, then the other two parameters},
				// with the searched value always at index 1.
				argsChkUserQuery[0]=ID; //BO ID
				argsChkUserQuery[1]=decodedString; //User
				argsChkUserQuery[2]=collabSpace; //CollabSpace
				argsChkUserQuery[3]=org; //Org
					
				// The list holds person ids at index 0, first names at 1 and last names at 2, as
				// read by the first branch below.
				ArrayList personIdFirstLastName = (ArrayList)JPO.invokeLocal(ctx, "TeamSecurityServices_mxJPO", null, "canUserChangePOV_ChecksWithUserQueryOnOwner", argsChkUserQuery, ArrayList.class);

				if(personIdFirstLastName!=null)
				{
					if(personIdFirstLastName.size()>0)
					{   
						nOrgNameSize=0;
						nCollabSpaceIDSize = 0;
						nCollabSpaceTitleSize = 0;                     

						int returnedListSize = personIdFirstLastName.size();						
						// The sizes are filled only when exactly three arrays come back; otherwise
						// all stay 0 and the first branch below is taken.
						if(3==returnedListSize) {
							nOrgNameSize = ((String[])personIdFirstLastName.get(1)).length;
							nCollabSpaceIDSize = ((String[])personIdFirstLastName.get(2)).length;
							nCollabSpaceTitleSize = ((String[])personIdFirstLastName.get(0)).length;
						}

						
						for (int i = 0; i < (((String[])personIdFirstLastName.get(0)).length); i++) {
							JSONObject personID = new JSONObject();
							JSONObject personName = new JSONObject();
							
							String strPersonID = "";
							String strPersonTitle = "";
							String strPersonFirstName= "";							
							String strPersonLastName = "";
															
							// Uses the name arrays when both are at least as long as the id array;
							// when either is shorter, the else branch reports blank names.
							if(nOrgNameSize >= nCollabSpaceTitleSize && nCollabSpaceIDSize >= nCollabSpaceTitleSize ){
								
								strPersonFirstName =((String[])personIdFirstLastName.get(1))[i];  
								strPersonLastName= ((String[])personIdFirstLastName.get(2))[i];
								strPersonID =((String[])personIdFirstLastName.get(0))[i];                            
								
								// Persons with an empty id are skipped.
								if(null!=strPersonID && !strPersonID.isEmpty() && null!=strPersonFirstName && null!=strPersonLastName) {
									strPersonTitle =((String[])personIdFirstLastName.get(1))[i]+" "+((String[])personIdFirstLastName.get(2))[i];		                                 
									// A person with no first or last name is shown as "Userid:
									// <id>", with two spaces as the first name.
									if(strPersonFirstName.length()==0 && strPersonLastName.length()==0)	{
										strPersonLastName = "Userid: " + ((String[])personIdFirstLastName.get(0))[i];
										strPersonTitle = "Userid: " + ((String[])personIdFirstLastName.get(0))[i]; 
										strPersonFirstName = "  "; 
									}
									
									personID.put("personID", ((String[])personIdFirstLastName.get(0))[i]);
									personID.put("personFullName", strPersonTitle);
									personID.put("personLastName", strPersonLastName);
									personID.put("personFirstName",strPersonFirstName);
									personName.put("person", personID);
									jArrayOwner.put(personName);
								}
							}
							else {
								// strPersonTitle is still "" here, so this branch reports the id
								// with first, last and full names of a single space.
								if(!((String[])personIdFirstLastName.get(0))[i].isEmpty()){
									if(strPersonTitle == null) {strPersonTitle = " ";}
									if(strPersonTitle.equals("") || strPersonTitle.equals(" ")) {
										strPersonFirstName =" ";
										strPersonLastName =" ";
										strPersonTitle = " "; 
									}	
									else {
										strPersonFirstName= strPersonTitle.substring(0, strPersonTitle.indexOf(" ")); 
										strPersonLastName= strPersonTitle.substring((strPersonTitle.indexOf(" ")+1), strPersonTitle.length()); 
									} 
									
									personID.put("personID", ((String[])personIdFirstLastName.get(0))[i]);
									personID.put("personFullName", strPersonTitle);
									personID.put("personLastName", strPersonLastName);
									personID.put("personFirstName",strPersonFirstName);
									personName.put("person", personID);
									jArrayOwner.put(personName);
								}
								
							}

						}						
					}
				}

			}

			if(type.contains("org")) {

			String decodedString = URLDecoder.decode(_htmlUnescape(org),"UTF-8");	
				
			argsChkUserQuery[0]=ID; //BO ID
			argsChkUserQuery[1]=decodedString; //Org
			argsChkUserQuery[2]=user; //User
			argsChkUserQuery[3]=collabSpace; //CollabSpace
			
			// The list holds organization ids at index 0 and titles at index 1.
			ArrayList orgTitleId = (ArrayList)JPO.invokeLocal(ctx, "TeamSecurityServices_mxJPO", null, "canUserChangePOV_ChecksWithUserQueryOnOrganizationTitle", argsChkUserQuery, ArrayList.class);

			if(orgTitleId!=null && orgTitleId.size()>0)
			{
				int returnedListSize = orgTitleId.size();
				nOrgNameSize=0;
				nCollabSpaceIDSize = 0;
				
				System.out.println("################# returnedListSize = "+ returnedListSize);  
				// With any list size other than 2 both sizes stay 0 and the loop reads index 1
				// anyway, which throws when it is missing.
				if(2==returnedListSize) {
					nOrgNameSize =((String[])orgTitleId.get(0)).length;
					System.out.println("################# nOrgNameSize = "+ nOrgNameSize);  

					nCollabSpaceIDSize =((String[])orgTitleId.get(1)).length;
					System.out.println("################# nOrgTitleSize = "+ nCollabSpaceIDSize);
				}

				for(int j = 0; j < (((String[])orgTitleId.get(0)).length); j++)
				{
					JSONObject OrgName = new JSONObject();
					JSONObject Organisation = new JSONObject();
					
					if(nOrgNameSize >= nCollabSpaceIDSize) {
						                                
						System.out.println("######################3 orgID = "+((String[])orgTitleId.get(0))[j]);
						System.out.println("######################3 orgTitle = "+((String[])orgTitleId.get(1))[j]);
						                          
							// Organizations with an empty id are skipped.
							if(null!=((String[])orgTitleId.get(0))[j] && 0!=((String[])orgTitleId.get(0))[j].length()) {
								OrgName.put("orgID", ((String[])orgTitleId.get(0))[j]);
								OrgName.put("orgTitle", ((String[])orgTitleId.get(1))[j]);
			                                  
							    Organisation.put("organization", OrgName);
			                    jArrayOwner.put(Organisation);
							}
					}
				}
			}
		}

		if(type.contains("collabspace")) {
			
			String decodedString = URLDecoder.decode(_htmlUnescape(collabSpace),"UTF-8");	
			
			argsChkUserQuery[0]=ID; //BO ID
			argsChkUserQuery[1]=decodedString; //CollabSpace
			argsChkUserQuery[2]=user; //User
			argsChkUserQuery[3]=org; //Org
			
			// The list holds collaborative space ids at index 0 and titles at index 1, handled
			// like the organizations above.
			ArrayList collabSpaceTitleId = (ArrayList)JPO.invokeLocal(ctx, "TeamSecurityServices_mxJPO", null, "canUserChangePOV_ChecksWithUserQueryOnProjectTitle", argsChkUserQuery, ArrayList.class);

			if(collabSpaceTitleId!=null && collabSpaceTitleId.size()>0)
			{
				int returnedListSize = collabSpaceTitleId.size();
				nOrgNameSize=0;
				nCollabSpaceIDSize = 0;
				
				if(2==returnedListSize) {
					nOrgNameSize =((String[])collabSpaceTitleId.get(0)).length;
					nCollabSpaceIDSize =((String[])collabSpaceTitleId.get(1)).length;
				}

				for(int j = 0; j < (((String[])collabSpaceTitleId.get(0)).length); j++)
				{
					JSONObject CollabSpaceName = new JSONObject();
					JSONObject CollabSpaceObj = new JSONObject();
					
					if(nOrgNameSize >= nCollabSpaceIDSize) {
						                                
						System.out.println("######################3 collabSpaceID = "+((String[])collabSpaceTitleId.get(0))[j]);
						System.out.println("######################3 collabSpaceTitle = "+((String[])collabSpaceTitleId.get(1))[j]);
						                          
							// Collaborative spaces with an empty id are skipped.
							if(null!=((String[])collabSpaceTitleId.get(0))[j] && 0!=((String[])collabSpaceTitleId.get(0))[j].length()) {
								CollabSpaceName.put("collabSpaceID", ((String[])collabSpaceTitleId.get(0))[j]);
								CollabSpaceName.put("collabSpaceTitle", ((String[])collabSpaceTitleId.get(1))[j]);
			                                  
							    CollabSpaceObj.put("collabSpace", CollabSpaceName);
			                    jArrayOwner.put(CollabSpaceObj);
							}
					}
				}
			}
		}

		// Persons, organizations and collaborative spaces share the one "owner" array, told apart
		// by their wrapping key.
		JSONObject js=new JSONObject();
		js.put("owner", jArrayOwner);
		js.put("success", true);                               

		return Response.ok(js.toString(), MediaType.APPLICATION_JSON_TYPE).build();

		}catch(Exception e) 
		{
			return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"" + e.getMessage() +"\"}")).build();
		}

    }
        
    
    /**
     * Returns the raw MQL output of one select on one object.
     */
    private String selectFromBus (Context context, String id, String selectArg, String sDelimArg) throws FrameworkException {
		return MqlUtil.mqlCommand(context, ENOCollabBaseServices.PRINT_BUS_CMD, new String[] { id, selectArg, sDelimArg });
	}
    
    /**
     * Turns characters that would end a quoted match value into the single character wildcard.
     */
    private static String toMatchTerm(String term) {
    	// For example "O'Brien" becomes "O?Brien", so the term cannot close the quoted value it is
    	// placed in.
    	return term.replace(QUOTE, "?").replace("\\", "?");
    }
    
    /**
     * Builds a where clause that matches the pattern against name, first name or last name, and,
     * for a two-word pattern, against first and last name in both orders.
     */
    private String buildWhereClause(String patternLvl0) {
    	StringBuilder where = new StringBuilder(LEFTPAR);
    	where.append(LEFTPAR).append(SELECT_NAME).append(LIKEQ).append(patternLvl0).append(QPAR);
    	where.append(ORPAR).append(WHERECLAUSE_FIRSTNAME).append(LIKEQ).append(patternLvl0).append(QPAR);
    	where.append(ORPAR).append(WHERECLAUSE_LASTNAME).append(LIKEQ).append(patternLvl0).append(QPAR);
    	
    	// For "ann lee" the result is ((name ~~ 'ann lee')||(attribute[First Name] ~~ 'ann
    	// lee')||(attribute[Last Name] ~~ 'ann lee')||(attribute[First Name] ~~ 'ann' &&
    	// attribute[Last Name] ~~ 'lee')||(attribute[First Name] ~~ 'lee' && attribute[Last Name]
    	// ~~ 'ann')).
    	int indexOfSpace = patternLvl0.indexOf(SPACE);
    	// A leading space (index 0) does not split the pattern; only the first space splits it, so
    	// "a b c" gives termA "a" and termB "b c".
    	if ( indexOfSpace > 0 ) {
    		//we have to build something like 
        	//(   ('attribute[First Name]' ~~ '*firstname*'&& 'attribute[Last Name]' ~~ '*lastname*')
    		//  ||('attribute[First Name]' ~~ '*lastname*'&& 'attribute[Last Name]' ~~ '*firstname*') )
    		
    		String termA = patternLvl0.substring(0, indexOfSpace);
    		String termB = patternLvl0.substring(indexOfSpace+1 );
        	
    		//A && B
    		String A_B_First_Name = "";
    		String A_B_Last_Name = "";
    		// A term that is just "*" adds no clause, so "* lee" adds only the single-clause
    		// groups (attribute[Last Name] ~~ 'lee') and (attribute[First Name] ~~ 'lee').
    		if ( !QUERY_WILDCARD.equals(termA) ) {
    			A_B_First_Name = new StringBuilder(WHERECLAUSE_FIRSTNAME).append(LIKEQ).append(termA).append(QUOTE).toString();
    			A_B_Last_Name      = new StringBuilder(WHERECLAUSE_LASTNAME).append(LIKEQ).append(termA).append(QUOTE).toString();
    		}
    		
    		String B_A_First_Name = "";
    		String B_A_Last_Name ="";
    		if ( !QUERY_WILDCARD.equals(termB) ) {
    			B_A_First_Name = new StringBuilder(WHERECLAUSE_FIRSTNAME).append(LIKEQ).append(termB).append(QUOTE).toString();
    			B_A_Last_Name      = new StringBuilder(WHERECLAUSE_LASTNAME).append(LIKEQ).append(termB).append(QUOTE).toString();
    		}

    		if (!A_B_First_Name.isEmpty()) {
    			if (!B_A_Last_Name.isEmpty()) {
    				where.append(ORPAR).append(A_B_First_Name).append(AND).append(B_A_Last_Name).append(RIGHTPAR);
    			} else {
    				where.append(ORPAR).append(A_B_First_Name).append(RIGHTPAR);
    			}
    		} else {
    			if (!B_A_Last_Name.isEmpty()) {
    				where.append(ORPAR).append(B_A_Last_Name).append(RIGHTPAR);
    			}
    		}
    		
        	//B && A
    		if (!B_A_First_Name.isEmpty()) {
    			if (!A_B_Last_Name.isEmpty()) {
    				where.append(ORPAR).append(B_A_First_Name).append(AND).append(A_B_Last_Name).append(RIGHTPAR);
    			} else {
    				where.append(ORPAR).append(B_A_First_Name).append(RIGHTPAR);
    			}
    		} else {
    			if (!A_B_Last_Name.isEmpty()) {
    				where.append(ORPAR).append(A_B_Last_Name).append(RIGHTPAR);
    			}
    		}
    	}
    	
    	where.append(RIGHTPAR);
    	
    	return where.toString();
    }
    
    
    /**
     * Gets the active persons matching the given pattern.
     * 
     * @param request 
     * @param pattern pattern of the first letters of user
     * @param limit
     * @param searchType
     * @return Json Array of Target users
     */
    @POST
    @Path("/owner")
    @Produces({ "application/ds-json", JSON_MIME_TYPE })
    public Response getOwners(@jakarta.ws.rs.core.Context HttpServletRequest request, @QueryParam("pattern") String pattern, @QueryParam("limit") String limit, @QueryParam("searchType") String searchType) 
    {
        // check auth
    	Context ctx = null;
    	try 
    	{
    		// The false flag is passed to a method shown elsewhere; any exception is logged, ctx
    		// stays null and the request is answered 401.
    		ctx = getAuthenticatedContext(request, false);
    	} 
    	catch (Exception e) {
    		Logger.getLogger(CLASS_NAME).log(Level.WARNING, MSG_EXCEPTION, e.toString());
    	}  

    	if (ctx == null) 
    	{
    		Logger.getLogger(CLASS_NAME).warning(MSG_401);
            return Response.status(401).build();
    	} 
    	else if ( pattern != null && !pattern.matches("[\\*]*") ) 
        {	
			JsonObject json = null;
			
			try 
			{
				JsonReader jsonReader = Json.createReader(request.getInputStream());
				json = jsonReader.readObject();
			}
			catch(Exception e) 
			{
				try
				{
					// The context is shut down before each return from here on.
					ctx.shutdown();
				} 
				catch (MatrixException e1) {
					Logger.getLogger(CLASS_NAME).log(Level.SEVERE, null, e1);
				}
				return Response.serverError().entity(e.toString()).build();
			}

			JsonObjectBuilder result = Json.createObjectBuilder();
			// "businessObject" is optional; without it no maturity is read.
			JsonArray jArray = json.containsKey("businessObject") ? json.getJsonArray("businessObject") : JsonValue.EMPTY_JSON_ARRAY;
			List<String> maturityList = new ArrayList<String>();
			
			for (JsonValue jsonValue : jArray) 
			{
				 JsonObject jo = (JsonObject)jsonValue;
				 String ID = jo.getString("objectID");
				 try
				 {
					 // Any read failure is answered with status 200 and success false, not with an
					 // error status.
					 maturityList.add(selectFromBus(ctx, ID, SELECT_PROJECT_MATURITY, EMPTY_STRING));
				 } 
				 catch(FrameworkException e) 
				 {
					 result.add("success", Boolean.FALSE);
				     result.add("error", "error");

					try 
					{
						ctx.shutdown();
					} 
					catch (MatrixException e1) 
					{
						Logger.getLogger(CLASS_NAME).log(Level.SEVERE, null, e1);
					}
					 
					 return Response.ok(result.build().toString()).build();
				 }
			}

				String lowestMaturity = maturityList.isEmpty() ? EMPTY_STRING : Collections.min(maturityList);
		        // build JSON response
		        	JsonArrayBuilder jsonArray = Json.createArrayBuilder();
		            // The trimmed pattern is made safe for the quoted match values in the where
		            // clause.
		            String patternLvl0 = toMatchTerm(pattern.trim());
		            // prepare select
		        	StringList selects = new StringList();
		        	selects.addElement(SELECT_NAME);
		        	selects.addElement(SELECT_FIRSTNAME);
		        	selects.addElement(SELECT_LASTNAME); 
		        	selects.addElement(PERSON_ACTIVE);
		        	
		        	String where = buildWhereClause(patternLvl0);
		        	
		        	String orgProjectLigneWhere="((" + SELECT_ORGNAME + LIKEQ + patternLvl0 + QPAR + "||(" +
	                		 				 SELECT_PRJNAME + LIKEQ + patternLvl0 + QPAR + RIGHTPAR;

		        	StringList selectsBis = new StringList();
    	    		selectsBis.addElement(SELECT_PNOVISIBILITY);
    	    		selectsBis.addElement(SELECT_ORGNAME);
    	    		selectsBis.addElement(SELECT_PRJNAME);

		        	patternLvl0 = patternLvl0.replace(QUERY_WILDCARD, EMPTY_STRING);
		        	
		  			// The query fetches at most 100 persons; the limit parameter can cap the
		  			// returned count further but cannot raise it.
		  			final int nSearchLimit = 100;
                   
		  			try {
		  				// execute query
						Query query = new Query();
			        	query.open(ctx);
			        	// Matches Person objects of any name in any vault whose revision is "-".
			        	query.setBusinessObjectType("Person");
			        	query.setBusinessObjectName("*");
			        	query.setBusinessObjectRevision("-");
			        	query.setVaultPattern("*");
			        	query.setWhereExpression(where);
			        	// The iterator runs on a separate frame context, which is started here and
			        	// shut down in the finally block along with the query.
			        	Context lotsOfDataContext = ctx.getFrameContext("getP");
			        	try {
			        		lotsOfDataContext.start(false);
			        		query.setObjectLimit((short)nSearchLimit);
			        		
			        		// Persons are fetched in pages of 1000, with the four selects read for
			        		// each.
			        		QueryIterator iter = query.getIterator(lotsOfDataContext, selects, (short)1000, null, false);  
			        		try{
			        			JsonObjectBuilder resultObj = Json.createObjectBuilder();
			        			JsonObjectBuilder personObj = Json.createObjectBuilder();
			        			
			        			// A missing or non-numeric limit throws here; after the finally
			        			// blocks run, the generic catch answers 500.
			        			int nLimit = Integer.parseInt(limit); 
			        			int i=0; 
			        			while (iter.hasNext() && i < nLimit) { 
			        				
			        				BusinessObjectWithSelect bo = (BusinessObjectWithSelect) iter.next();
			        				String name = bo.getSelectData(SELECT_NAME);
			        				personObj.equals("");
			        				String firstname = bo.getSelectData(SELECT_FIRSTNAME);
			        				String lastname = bo.getSelectData(SELECT_LASTNAME);
			        				String current = bo.getSelectData(PERSON_ACTIVE);
			        				
			        			
			        				boolean bFlagOK = false;
			        				

			        				// Only persons whose current state is exactly "Active" are
			        				// returned and counted toward the limit.
			        				if (current.contentEquals("Active")){
			    
			        					// The returned id is the name with "_PRJ" appended, for
			        					// example "jdoe" becomes "jdoe_PRJ".
			        					personObj.add("personID", name + PRJ_SUFFIX);
			        					personObj.add("personFullName", firstname + SPACE + lastname);
			        					personObj.add("personFirstName", firstname);
			        					personObj.add("personLastName", lastname);

			        					bFlagOK = true;
			        				}
			        				
			        				
			        				if (bFlagOK) {
			        					resultObj.equals("");
			        					resultObj.add("person", personObj);
			        					jsonArray.add(resultObj);
			        					i++;
			        				}//end if OK
			        				
			        			}//end of while
			        			
			        		} //end try iteration
			        		finally {
			        			iter.close();                          
			        		}
			        		
			        	} //end try query close
			          	
			        	finally {
			        		lotsOfDataContext.shutdown();
			        		query.close(ctx);
			        	}

			        	// we are done and want to return the result
			        	ctx.shutdown();
			        	
			            // build final json and return
			            result.add("success", true);
			            result.add("owner",jsonArray );                                    
			            
			            // The body is JSON text, but the response is built without a media type.
			            return Response.ok(result.build().toString()).build();
		  			}
		  			catch (FrameworkException e)
		  			{
		  				result.add("success", false);
		  				result.add("error", "error");
		  				try 
		  				{
		  					ctx.shutdown();
		  				} 
		  				catch (MatrixException e1) {
		  					Logger.getLogger(CLASS_NAME).log(Level.SEVERE, null, e1);
		  				}
		  				return Response.ok(result.build().toString()).build();
		  			}
		  			catch (Exception e)
		  			{
		  				try 
		  				{
		  					ctx.shutdown();
		  				} 
		  				catch (MatrixException e1) {
		  					Logger.getLogger(CLASS_NAME).log(Level.SEVERE, null, e1);
		  				}
		  				return Response.serverError().entity(e.toString()).build();
		  			}
    }
    else 
    { //pattern is null or "*"
    	Logger.getLogger(CLASS_NAME).warning(MSG_400);
        
    	try 
        {
        	ctx.shutdown();
        } 
        catch (MatrixException e1) 
        {
        	Logger.getLogger(CLASS_NAME).log(Level.SEVERE, null, e1);
        }
    	return Response.status(400).build();
    }
	}
/**
     * checkForCSE for setting variable.
     * 
     * @param context
     * @return true if CSE role, false otherwise
     */
    private boolean checkForCSE(Context context)
    {	
    	// Returns true when the current role's third segment names a role whose SOLUTION property
    	// is anything other than "Team".
    	String roleVar = "";
    	boolean isCSERole = false;
    	
    	 String currentRole = context.getRole();
         String strRoleName = "";
         // Only roles of the form "ctx::A.B.C" are considered: for "ctx::R.O.P" the role printed
         // is "P"; any other shape returns false.
         if(currentRole.startsWith("ctx::"))
         {
         	String tempStr = currentRole.substring(5);
         	 String [] tempRoleStr = tempStr.split("\\.");       	    	 
     		if(tempRoleStr!=null && tempRoleStr.length == 3)
     		{	
     			strRoleName = tempRoleStr[2];
     		}
         }
         
 		if(strRoleName.isEmpty())
 			return false; 		
 		
    	try 
    	{    		    		
    		roleVar = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3", 
    				new String[] {strRoleName, "property[SOLUTION].value", "|"});
    		
    	
    		if(roleVar!= null) 
            {
    			// Any other output, including an empty one, counts as CSE; an MQL failure leaves
    			// the result false.
    			if("Team".equals(roleVar))
    			{
    				isCSERole = false;          	    		        	    	       	 	
    			} else {
    				isCSERole = true;
    			}
            }
    		
    	}catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return isCSERole;    	   	
    	
    }
    
    /**
     * Returns true only when the expression LifecycleCheckCommand exists and its value is exactly
     * "TRUE", case-sensitive, unlike the credentials expression.
     */
    private boolean checkForDEBUGVar(Context context)
    {	
    	String debugVar = "";
    	boolean isDEBUG = false;
    	 	 	
    	try 
    	    {    		    		
    			String debugListVar = MqlUtil.mqlCommand(context, "list expression LifecycleCheckCommand");
    			// Listing first avoids printing an expression that does not exist; an empty list
    			// leaves the result false.
    			if(debugListVar != null && debugListVar.length()>0) 
                {
    				debugVar = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump $3", 
        				new String[] {"LifecycleCheckCommand", "value", "|"});
        		
    				if(debugVar != null) 
    	            {
    	    			if("TRUE".equals(debugVar))
    	    			{
    	    				isDEBUG = true;          	    		        	    	       	 	
    	    			} else {
    	    				isDEBUG = false;
    	    			}
    	            }	
                }	    		
    		
    	}catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	return isDEBUG;    	   	
    	
    }
    
    /**
     * Returns the current user, its security contexts and the data of the given objects.
     * 
     * 
     * @param request
     * @return Response
     * @throws IOException
     */
    @PUT
    @Path("/checkData")
    @Produces({"application/json", "application/ds-json","application/json"})
    public Response lifecycleCheckDebug(@jakarta.ws.rs.core.Context HttpServletRequest request) throws IOException
    {   	 
    	// Returns the current user, that user's security contexts and selected data of the
    	// requested objects, all in one JSON object.
    	System.out.print("lifecycleCheckDebug ");
    	Context ctx = null;
		// check auth		 
		try {
			// Failure to authenticate or to set the locale answers 401 with a plain text body.
			ctx = authenticate(request);
			setContextLocaleFromRequest(ctx,request);
		}catch (Exception e) {
			return Response.status(401).entity(str_UNAUTH_ACCESS).build();
		}    
    	
		try {
	        request.getInputStream();
	        request.getContentType();
		    ServletInputStream servletInputStream = request.getInputStream(); 

		    JsonReader jsonReader = Json.createReader(servletInputStream);
	    	JsonObject jObject = jsonReader.readObject();
	    	JsonValue requests = jObject.get("requests"); 
		
	    	String strValue = requests.toString();
	    	// Flattened as in the other endpoints.
	    	strValue = strValue.replaceAll("\"", "");
			strValue = strValue.substring(1,strValue.length()-1);			
			String[] inputStringRequests = strValue.split(",");
	    	int inputLength = inputStringRequests.length;	    	
	    	
	    	// An empty array gives "" and so one empty id, not zero; only inputs such as ["",""],
	    	// which flatten to ",", split to length 0.
	    	if(inputLength ==0)
	    	{
	    		return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"EMPTY INPUT\"}")).build();
	    	}
		        	
	    	StringList lsObjectSelects = new StringList();
	    	
			lsObjectSelects.add(SELECT_PHYSICALID);
			lsObjectSelects.add("organization");
			lsObjectSelects.add(SELECT_PLM_ENTITY_VNAME);
			lsObjectSelects.add("attribute[PLMEntity.V_usage]");
			lsObjectSelects.add("attribute[PLMCoreRepReference.V_isOnceInstantiable]");
			lsObjectSelects.add("attribute[LPAbstractRepReference.V_isMandatory]");
			lsObjectSelects.add("attribute[XCADExtension.V_CADOrigin]");
						
			lsObjectSelects.add("project");
			lsObjectSelects.add("owner");
			lsObjectSelects.add("reserved");
			lsObjectSelects.add("revision");
			lsObjectSelects.add("type");
			lsObjectSelects.add("reservedby");
			
			String strContextUser = ctx.getUser();
			
			
			JsonObjectBuilder personObj = Json.createObjectBuilder();
        	
			personObj.add("currentUser", strContextUser);
			
			JsonArrayBuilder scArray = Json.createArrayBuilder();
			try {
        	
        		// Each security context assignment of the current user is added as a string.
        		Vector scAssignmentsOfUser = PersonUtil.getSecurityContextAssignments(ctx);	
        	
        		int userScCount = 0;
        		if(scAssignmentsOfUser!=null) {
        			userScCount=scAssignmentsOfUser.size();        		
        		}
        		
        		for(int p = 0;p <userScCount ;p++)
        		{        			
        			scArray.add((String)scAssignmentsOfUser.get(p));
        			        			
        		}
        		
        		personObj.add("currentUserSecurityContext",scArray);

        	}catch (Exception ex) {
        		return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"" + ex.getMessage() +"\"}")).build();
			}
			
			// The selects are read in one call for all ids in the request.
			BusinessObjectWithSelectList boInfoList = BusinessObject.getSelectBusinessObjectData(ctx, inputStringRequests,lsObjectSelects,false);
				
			
			for (int l = 0; l < boInfoList.size(); l++) 
			{
				BusinessObjectWithSelect boInfo = (BusinessObjectWithSelect) boInfoList.elementAt(l);
				
				String selPhyId = "";
				String selName  = "";
				String selOwner = "";
				String selOrganization = "";
				String selCollabspace = "";
				String selRevision = "";
				String selType = "";
				String selReserved = "";
				String selMandatory = "";
				String selOnceInstantiable = "";
				String selCADOrigin = "";
				String selUsage = "";				
				String selReservedBy = "";
				
				selPhyId = boInfo.getSelectData(SELECT_PHYSICALID);
				selName = boInfo.getSelectData(SELECT_PLM_ENTITY_VNAME);
				selCollabspace = boInfo.getSelectData("project");
				selOrganization = boInfo.getSelectData("organization");
				selOwner = boInfo.getSelectData("owner");
				selRevision = boInfo.getSelectData("revision");
				selType = boInfo.getSelectData("type");
				selReserved = boInfo.getSelectData("reserved");
				selMandatory = boInfo.getSelectData("attribute[LPAbstractRepReference.V_isMandatory]");
				selOnceInstantiable = boInfo.getSelectData("attribute[PLMCoreRepReference.V_isOnceInstantiable]");
				selCADOrigin = boInfo.getSelectData("attribute[XCADExtension.V_CADOrigin]");
				selUsage = boInfo.getSelectData("attribute[PLMEntity.V_usage]");				
				// reservedby is read only for reserved objects; otherwise it is reported as "".
				if(selReserved.equals("TRUE"))
				{
					selReservedBy = boInfo.getSelectData("reservedby");
				}

					// Objects are keyed by physical id in the same object that holds currentUser,
					// so duplicate ids leave one entry: the builder replaces an existing name.
					personObj.add(selPhyId, Json.createObjectBuilder()
							.add("physicalid", selPhyId)
							.add("name", selName)
							.add("organization", selOrganization)
							.add("collabSpace", selCollabspace)
							.add("owner", selOwner)
							.add("revision", selRevision)
							.add("type", selType)
							.add("reserved", selReserved)
							.add("reservedby", selReservedBy)
							.add("V_CADOrigin", selCADOrigin)
							.add("V_isMandatory", selMandatory)
							.add("V_isOnceInstantiable", selOnceInstantiable)
							.add("V_usage", selUsage)				
							.build());					
					
			}  
						
			
			JsonObjectBuilder resultObj = Json.createObjectBuilder();			
			resultObj.add("data", personObj);
			resultObj.add("success", true);

			return Response.ok(resultObj.build().toString(), MediaType.APPLICATION_JSON_TYPE).build();  

		}catch(Exception e) {
				return Response.serverError().entity(new String("{\"status\":\"error\", \"message\":\"" + e.getMessage() +"\"}")).build();
			}
    }

    /**
     * Checks whether the person holds any role on organization.project, using the MQL assignment
     * select with a role wildcard.
     */
    private boolean isValidCSOrgForUser(Context context, String user, String project, String organization) throws Exception {
    	boolean result = true;
    	try {
    		// does the user hold any role on organization.project
    		String assignmentSel = "assignment[ctx::*." + organization + "." + project + "]";
    		String sCmd = "print person $1 select $2 dump;";
    		MQLCommand mqlCmd = new MQLCommand();
    		ArrayList<String> environment = new ArrayList<>();
    		environment.addAll(Arrays.asList( new String[] {user,assignmentSel}));
    		mqlCmd.executeCommand(context, sCmd, environment);
    		String resultsMQL = mqlCmd.getResult();
    		if(resultsMQL != null )
                {
    				// Only the output "FALSE", in any case, means no assignment; any other output,
    				// including an empty one, counts as valid, while null output or any exception
    				// gives false.
    				if(resultsMQL.equalsIgnoreCase("FALSE"))
            		{
    					result = false;
            		}
    				else {
            			result = true;	
            		}
                }
    				else {
    					result = false;
    					}
    	
    		return result;
    	} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
    }
    
    /**
     * Reads the object's owner, organization and project as "owner|org|project" while the context
     * is switched to admin, then switches back to the user context.
     */
    private String getOwnerOrgProjectOfId(Context ctx, String busId) throws Exception {
    	
		String strOwnerOrgProject = "";	
		// A null or empty id returns "" without touching the context.
		if(busId == null || busId.isEmpty())
		 return strOwnerOrgProject;	 
		
		String[] objectIds = new String[1];
		objectIds[0]=busId;
		
        StringList selectList  = new StringList();
        selectList.add("owner");                
        ContextHelper.setAdminContext(ctx);
        // A failing MQL command is printed and leaves the result "", and the user context is still
        // restored afterwards.
        try {    		    		
    		String sCmd = "print bus $1 select owner organization project dump $2;";
    		MQLCommand mqlCmd = new MQLCommand();
    		ArrayList<String> environment = new ArrayList<>();
    		environment.addAll(Arrays.asList(new String[] {busId,"|"}));
    		mqlCmd.executeCommand(ctx, sCmd, environment);
    		String resultsMQL = mqlCmd.getResult();
            if(resultsMQL != null )
            {
            	strOwnerOrgProject	= resultsMQL;
            }
        }catch (Exception ex) {
        	ex.printStackTrace();
        }  	
        
        ContextHelper.setUserContext(ctx);
        return strOwnerOrgProject;  	      
        
    }
    
    /**
     * Returns the person's assignments, split on "|", as a set; the context is switched to admin
     * for the read and switched back to the user context on every path.
     */
    private HashSet<String> getAllSCForOwner(Context ctx, String strPersonFullname) throws Exception {
		HashSet<String> assignementSet = new HashSet<String>();
		ContextHelper.setAdminContext(ctx);
	    try {
	    	
		// An empty name returns an empty set after restoring the user context.
		if(strPersonFullname.isEmpty())
		{
			ContextHelper.setUserContext(ctx);
			return assignementSet;
		}
		    	
		String sCmd = "print person $1 select assignment dump $2;";
		MQLCommand mqlCmd = new MQLCommand();
		ArrayList<String> environment = new ArrayList<>();
		environment.addAll(Arrays.asList(new String[] {strPersonFullname,"|"}));
		mqlCmd.executeCommand(ctx, sCmd, environment);
		String resultsMQL = mqlCmd.getResult();
		if(resultsMQL != null ) {
			// Each "|"-separated assignment becomes one entry, so duplicates collapse in the set.
			String[] colArr = resultsMQL.split("\\|");
			if(colArr.length>0) 
				{
					for(int i=0; i<colArr.length; i++) {
						assignementSet.add(colArr[i]);
					}
				}
		}	 
		ContextHelper.setUserContext(ctx);
	    } catch(Exception e) {
	    	// On failure the user context is still restored, and the set is returned as it stands.
	    	e.printStackTrace();
	    	ContextHelper.setUserContext(ctx);
	    }
	        
		return assignementSet;
	}
}
