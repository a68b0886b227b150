package com.ibm.itim.workflow.model.type;

/**
 * A failure of the service under a store (naming or database), not of the data.
 */
public class EntityServiceFailure extends EntityFailure
{
    public EntityServiceFailure(String key, Object[] params)
    {
        super(key, params);
    }

    /** An EntityServiceFailure caused by e. */
    public static EntityServiceFailure wrapEntityServiceFailure(Exception e)
    {
        EntityServiceFailure failure = new EntityServiceFailure(String.valueOf(e.getMessage()), new Object[0]);
        failure.initCause(e);
        return failure;
    }
}
