/*
 * The repository service is looked up once per validator instance, when the field initializer runs
 * at construction. Subclass methods then share it through the protected field.
 */
package kd.bos.workflow.validator;

import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

/**
 * Base class of the workflow validators. It gives them the engine's repository service, through which
 * they load the entities they check.
 */
public abstract class AbstractWorkflowValidator {

    protected RepositoryService repositoryService = ServiceFactory.getService(WorkflowService.class).getRepositoryService();
}
