package kd.bos.workflow.validator.entity;

import kd.bos.workflow.validator.AbstractWorkflowValidator;

/**
 * Validator of the dynamic resources of a testing plan's process.
 */
public class DynamicResourceEntityValidator extends AbstractWorkflowValidator {
}
