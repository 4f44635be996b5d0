package com.taldevex.compile;

import com.taldevex.def.Planner;
import com.taldevex.def.TableColumnCheck;

/**
 * A compiler factory that uses the TableColumnCheck planner.
 *
 *
 */
public abstract class  AbstractPlanningCompiler extends BaseCompilerFactory
{
/**
 * Replaces the base Operation planner; other stages keep the base defaults.
 */
public Planner getPlanner()
{
  return new TableColumnCheck();
}

}
