// Stand-in for the host platform's IExtExpressionParse: holds only what this project calls.
package kd.bos.workflow.engine.rule.ext;

import kd.bos.workflow.api.AgentExecution;

public interface IExtExpressionParse {

    Object parseExpression(AgentExecution execution, Object expression);
}
