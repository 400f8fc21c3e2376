package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the tasks of a testing plan's process.
 */
public class TaskEntityValidator extends AbstractWorkflowValidator {
}
