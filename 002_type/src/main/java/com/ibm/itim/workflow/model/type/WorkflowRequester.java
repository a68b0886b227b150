package com.ibm.itim.workflow.model.type;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.workflow.model.ProcessParticipant;

/**
 * A ProcessParticipant whose type code marks the kind of requester. The requester ID accessors
 * read and write the inherited distinguished name.
 */
public class WorkflowRequester extends ProcessParticipant
	{
        /**
        * a requester type for human
        */
		public static final String HUMAN_REQUESTER = "U";
		
		/**
		* a requester type for system
		*/
		public static final String SYSTEM_REQUESTER = "S";
		
		/**
		 * a requester type for Tenant administrator
		 */
		public static final String TENANT_ADMIN = "T";
    	
		/**
		* a requester type for System (Enrole Sever Internel)
		*/
		public static final String ENROLE_SYSTEM = "P";
		
		
	public WorkflowRequester(String type, DistinguishedName requesterID)
	{
		super(requesterID, type);
	}
    
    public WorkflowRequester() {
    	super();
    }

	/**
	 * Type comes first here, but it is passed last to super in every constructor, so do not swap
	 * the arguments.
	 */
	public WorkflowRequester(String aType, String id) {
		super (id, aType);
	}
    
    public WorkflowRequester(String aType, String id, DistinguishedName aDN)
    {
        super(aDN, id, aType);
    }

	public DistinguishedName getRequesterID() {
		return super.getDistinguishedName();
	}

	public void setRequesterID(DistinguishedName requesterID) {
		super.setDistinguishedName(requesterID);
	}
	}
