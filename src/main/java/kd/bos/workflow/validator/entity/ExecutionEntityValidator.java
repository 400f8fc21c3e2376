package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the executions of a testing plan's process.
 */
public class ExecutionEntityValidator extends AbstractWorkflowValidator {
}
