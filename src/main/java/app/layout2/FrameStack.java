/*
 * A thin wrapper that exposes only size, push, peek and pop over a ReverseStack of BaseNode
 * frames.
 */
package app.layout2;

import app.core.ReverseStack;

final class FrameStack
	{
		private ReverseStack<BaseNode> frames = new ReverseStack<>();

		final int size ()
			{
				return frames.size ();
			}

		final void push (BaseNode data)
			{
				frames.push (data);
			}

		final BaseNode peek ()
			{
				return frames.peek ();
			}

		final BaseNode pop ()
			{
				return frames.pop ();
			}
	}
