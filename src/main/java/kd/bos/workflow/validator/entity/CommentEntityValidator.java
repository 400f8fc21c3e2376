package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the comments of a testing plan's process.
 */
public class CommentEntityValidator extends AbstractWorkflowValidator {
}
