package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class FruitySlotMachine extends SlotMachine
{	
	/**
	 * Column 0 is the symbol id shown to the player, indexing names (1 = Cherry). Columns 1 to 3
	 * are how many stops that row gets on reels 0 to 2. Each weight column sums to 64 to fill
	 * reelStops exactly; a larger total overflows it.
	 */
	private final int symbolWeights[][] = {

			{1, 3, 2, 1},
			{0, 2, 4, 3},
			{2, 3, 2, 2},
			{0, 2, 3, 5},
			{5, 3, 3, 2},
			{0, 2, 4, 3},
			{4, 4, 3, 3},
			{0, 2, 3, 3},
			{6, 4, 3, 3},
			{0, 7, 5, 8},
			{3, 4, 3, 1},
			{0, 1, 2, 1},
			{1, 2, 2, 1},
			{0, 2, 3, 3},
			{2, 3, 2, 1},
			{0, 2, 3, 3},
			{5, 3, 2, 2},
			{0, 2, 4, 4},
			{4, 3, 2, 3},
			{0, 2, 3, 4},
			{6, 4, 3, 3},
			{0, 4, 3, 5}
	};

	/**
	 * Each row is three symbol ids for reels 0 to 2 (-1 = any), then the payouts for bets 1, 2 and
	 * 3. Rows are matched first-to-last, so the cherry rows come after three-of-a-kind rows and a
	 * -1 beside a cherry effectively means a non-cherry. Every row is either three equal ids or
	 * contains a cherry, which winAmount's shortcut relies on.
	 */
	private final int payTable[][] = { {3, 3, 3, 5000, 10000, 15000}, {1, 1, 1, 1000, 2000, 3000}, {2, 2, 2, 200, 400, 600}, {5, 5, 5, 100, 200, 300}, {4, 4, 4, 50, 100, 150}, {6, 6, 6, 25, 50, 75}, {-1, 1, 1, 10, 20, 30}, {1, -1, 1, 10, 20, 30}, {1, 1, -1, 10, 20, 30}, {1, -1, -1, 2, 4, 6}, {-1, 1, -1, 2, 4, 6}, {-1, -1, 1, 2, 4, 6}};

	/**
	 * Indexed [stop][reel]; holds the symbolWeights row index, not the symbol id.
	 */
	private int[][] reelStops;
	
	private int[] visibleSymbols;
	private int[] reelPositions;

	private int[] previousSymbols = null;
	private int[] previousPositions = null;

	private final static int[] initialPositions = {0, 0, 0};
	private static final String[] names = {"Blank", "Cherry", "Plum", "Seven", "Bar", "Watermelon", "Lemon"};

	private boolean atCasino = false;
	private int nudgesLeft = 0;
	private int holdsLeft = 0;
	private boolean[] heldReels = new boolean[3];
	public int highScore  = 0;
	public int casinoHighScore = 0;

	public FruitySlotMachine()
	{
		visibleSymbols = new int[3];
		reelPositions  = new int[3];
		previousPositions = new int[3];
		previousSymbols   = new int[3];
		heldReels = new boolean[3];
		// build the reelstops table
		int total = 0;
		reelStops = new int[64][3];
		for (int i = 0; i < 3; ++i)
		{
			int stop = 0;

			for (int j = 0; j < symbolWeights.length; ++j)
			{
				// Stops are laid out row by row, so equal rows form contiguous runs on each reel.
				for (int s = 0; s < symbolWeights[j][i + 1]; ++s)
				{
					reelStops[stop++][i] = j;
				}
			}
		}
		resetRound();
	}

	public final void resetRound()
	{
		holdsLeft  = 0;
		nudgesLeft = 0;
		for (int i = 0; i < 3; ++i)
		{
			// initialise the machine
			reelPositions[i] = initialPositions[i];
			this.previousPositions[i] = reelPositions[i];
			visibleSymbols[i] = symbolWeights[reelStops[reelPositions[i]][i]][0];						
			this.previousSymbols[i] = visibleSymbols[i];			
			heldReels[i] = false;
		}
	}

	public final void printStats()
	{				
		long[] payouts  = new long[payTable.length];
		int winningSpins = 0;
		long totalPayout = 0;
		// One stop per reel out of 64 each, so every stop combination is equally likely.
		int totalCombinations = 64 * 64 * 64;
		
		System.out.println("--- " + getName() + " stats ------------------------");
		System.out.println("\tTotal Combinations=" + totalCombinations);			

		for (int i = 0; i < payTable.length; ++i)
		{
		  long count = 1;
									
			for (int reel = 0; reel < 3; ++reel)
			{
				long reelCount = 0;
				for (int j = 0; j < symbolWeights.length; ++j)
				{
					int symbol = symbolWeights[j][0];
					// Counts any non-cherry symbol, matching the effect of first-match order in
					// winAmount.
					if (payTable[i][reel] == -1)
					{
						if (symbol != 1)
						{
							reelCount += symbolWeights[j][reel + 1];
						}						
					}
					else if (payTable[i][reel] == symbol)
					{
						reelCount += symbolWeights[j][reel + 1];
					}
				}
				// Combinations for this row are the product of the matching stop counts on each
				// reel.
				count *= reelCount;
			}
			winningSpins += count;
			// Uses the one-coin column only.
			payouts[i] = count * payTable[i][3];
			totalPayout += payouts[i];
			
			System.out.println("\tPayout " + i + " = " + payouts[i] + "/" + totalCombinations);
		}
		
		// Scaled to ten-thousandths of the stake before dividing, e.g. 9454 prints as 0.9454.
		totalPayout *= 10000;
		totalPayout /= totalCombinations;

		if (totalPayout > 10000)
		{
			System.out.println("\tTotal Payout=" + totalPayout);							
		}
		else
		{
			System.out.println("\tTotal Payout=" + "0." + totalPayout);											
		}

		// Integer division truncates the percentage.
		int winPercent = winningSpins * 100 / totalCombinations;
	
		System.out.println("\tWinning spins: " + winPercent + "%" );					
	}

	public final void spin()
	{
		seedRandom();
		if (!heldReels[0]) { reelPositions[0] = randomInt(reelStops.length); }
		if (!heldReels[1]) { reelPositions[1] = randomInt(reelStops.length); }
		if (!heldReels[2]) { reelPositions[2] = randomInt(reelStops.length); }
		// Held reels are recomputed too, from their unchanged positions.
		visibleSymbols[0] = symbolWeights[reelStops[reelPositions[0]][0]][0];
		visibleSymbols[1] = symbolWeights[reelStops[reelPositions[1]][1]][0];
		visibleSymbols[2] = symbolWeights[reelStops[reelPositions[2]][2]][0];
	}

	public final void endRound()
	{
		// only get holds and nudges if nothing was won and no reel is held
		if (winAmount(1) == 0 && !heldReels[0] && !heldReels[1] && !heldReels[2])
		{
			// A roll that awards nothing leaves none of the last spin's holds and nudges.
			holdsLeft  = 0;
			nudgesLeft = 0;
			// check for a near jackpot before giving the player a hold/nudge
			int jackpots = 0;
			int percent = 100;
			for (int i = 0; i < payTable.length; ++i)
			{
				jackpots = 0;
				if (payTable[i][0] == visibleSymbols[0]) { jackpots ++; }
				if (payTable[i][1] == visibleSymbols[1]) { jackpots ++; }
				if (payTable[i][2] == visibleSymbols[2]) { jackpots ++; }
				// A -1 reel matches any symbol, so it makes no near miss. Once set, 150 stays for
				// the rest of the loop.
				if (jackpots == 2) 
				{ 
					// if 2 of the reels in the current hand are part of a jackpot combo, give less chance of getting holds and nudges
					percent = 150;
				}
			}

			// give the player a chance at some holds and nudges
			int rnd = randomInt(percent);

			// The thresholds stay fixed while the bound grows to 150, so each hold and nudge
			// chance shrinks.
			if (rnd < 60)   { holdsLeft = 1; }
			if (rnd < 25)   { holdsLeft = 2; }
			
			rnd      = randomInt(percent);
			
			if (rnd < 40)   { nudgesLeft = 1; }
			if (rnd < 20)   { nudgesLeft = 2; }
			if (rnd < 10)   { nudgesLeft = 3; }
		
		}
		else
		{
			holdsLeft  = 0;
			nudgesLeft = 0;
		}

		for (int i = 0; i < 3; i++)
		{
			previousPositions[i] = reelPositions[i];
			previousSymbols[i] = visibleSymbols[i];
			heldReels[i] = false; // clear holds on round end
		}
	}

	public final int symbolAt(int reel, int offset)
	{
		int symbol = reelStops[reelPositions[reel]][reel];			

		if (offset == 0)
		{
			return symbolWeights[symbol][0];
		}

		// The offset moves through symbolWeights rows, not reel stops, and wraps only once, so it
		// must stay within ±22.
		int pos = symbol + offset;

		if (pos >= symbolWeights.length)
		{
			pos = pos - symbolWeights.length;
		}
		else if (pos < 0)
		{
			pos += symbolWeights.length;
		}

		return symbolWeights[pos][0];
	}

	public final int previousSymbolAt(int reel, int offset)
	{
		// Same as symbolAt but reads the positions saved at the end of the last round.
		int symbol = reelStops[previousPositions[reel]][reel];			

		if (offset == 0)
		{
			return symbolWeights[symbol][0];
		}

		int pos = symbol + offset;

		if (pos >= symbolWeights.length)
		{
			pos = pos - symbolWeights.length;
		}
		else if (pos < 0)
		{
			pos += symbolWeights.length;
		}

		return symbolWeights[pos][0];
	}

	public final int winAmount(int bet)
	{
		// Every pay row needs a cherry or three equal symbols, so anything else can return 0 at
		// once.
		if (!(visibleSymbols[0] == 1 || visibleSymbols[1] == 1 || visibleSymbols[2] == 1))
		{
			// if no cherries then do a quick check for 3 of a kind
			if (!(visibleSymbols[0] == visibleSymbols[1] && visibleSymbols[1] == visibleSymbols[2]))
			{
				// definitely no prize
				return 0;
			}
		}

		// do a full search for any winning combinations
		for (int i = 0; i < payTable.length; ++i)
		{
			if (payTable[i][0] == -1 || payTable[i][0] == visibleSymbols[0])
			{
				if (payTable[i][1] == -1 || payTable[i][1] == visibleSymbols[1])
				{
					if (payTable[i][2] == -1 || payTable[i][2] == visibleSymbols[2])
					{
						// bet must be 1 to 3 to land on a payout column.
						return (payTable[i][3 + (bet - 1)]);
					}
				}
			}
		}
		return 0;
	}

	public final String getFolder()
	{
		return "/symbols/fruity";
	}

	public final String getName()
	{
		 return "Fruity Frenzy";
	}

	public final String getDescription()
	{
		 return  "This machine offers a simple paytable and a massive $15,000 jackpot!!";
	}

	public final String getHints()
	{
		 String s = TextStrings.fillPlaceholder("Payout: 94.54%\nWinning Spins: 16%\nYour Highest Winnings: $$0\n\nThis machine features a more simple paytable but has a much larger maximum jackpot.\n\n", Integer.toString(getHighScore()));

		 if (!atCasino)
		 {
			 s += ("The ability and nudge and hold reels gives you a real advantage, if used wisely. It is best to only hold high paying symbols, to hold a low paying one will only reduce your chances of getting anything higher.\n\n" +
						 "The way the machines are programmed means that the highest paying symbols are less likely to appear on the third reel than the first two, for this reason it is best to hold the highest symbols when they appear in the third reel.\n\n" +
						 "Don't hold reels for the sake of it, as when a reel is held and the reels spun, you will not recieve any more holds for that spin!\n\n" +
						 "Nudges are a huge advantage but be careful not to nudge the reels to a lower payout when a higher one can also be made.");
		 }

		 return s += ("Many machines will payout slightly more if the maximum number of coins is played, so, if your budget allows, it is best to play the maximum number of coins each spin.\n\n" +
							 "Contrary to popular belief, casino slot machines are infact totally random. So just because the machine hasn't paid out for a time doesn't mean that a jackpot is 'due'!\n\n" +
							 "Each paying line has a particular probability of coming up and the machines are programmed to payout at a rate of anything from 80% to 95%.\n");
	}

	public final boolean hasHolds()
	{       
		 return !atCasino;
	}	

	public final boolean hasNudges()
	{	   
		 return !atCasino;
	}		

	public final int getHolds()
	{
		 return atCasino ? 0 : holdsLeft;
	}
	
	public final int getNudges()
	{
		 return atCasino ? 0 : nudgesLeft;
	}

	public final void holdReel(int reel)
	{
		// Releasing a hold refunds it; a new hold needs a spare one.
		if (heldReels[reel])
		{
			heldReels[reel] = false;
			holdsLeft++;
		}
		else if (holdsLeft > 0)
		{
			heldReels[reel] = true;
			holdsLeft--;
		}
	}	

	public final boolean isHeld(int reel)
	{
		return heldReels[reel];
	}

	public final boolean nudgeReel(int reel)
	{
		// Spends one nudge and returns true; returns false when none are left.
		if (nudgesLeft > 0)
		{
			nudgesLeft--;
			boolean found = false;
			int pos = reelPositions[reel];
			// step the reel back until a different symbol shows
			while (!found)
			{
				// Wraps from stop 0 to 63. The loop ends only because every reel holds more than
				// one symbol.
				if (pos == 0)
				{
					pos = reelStops.length - 1;
				}
				else
				{
					pos--;
				}
				int symbol = symbolWeights[reelStops[pos][reel]][0];
				if (symbol != visibleSymbols[reel])
				{
					found = true;
					reelPositions[reel] = pos;
					// Held in previousPositions too, so previousSymbolAt sees the nudged stop.
					this.previousPositions[reel] = pos;
					visibleSymbols[reel] = symbolWeights[reelStops[pos][reel]][0];
				}
			}
			return true;
		}
		return false;
	}	

	public final void setCasinoMode(boolean casino)
	{
		atCasino = casino;
	}

	public final void loadHighScores()
	{
		try
		{    
			// The casino score is read only when the main record exists. A failure partway keeps
			// any value already loaded.
			if (RecordStorage.recordExists("hs_frenzy"))
			{
				highScore = RecordStorage.bytesToInt(RecordStorage.loadRecord("hs_frenzy"));            
				casinoHighScore = RecordStorage.bytesToInt(RecordStorage.loadRecord("hs_frenzy_casino"));
			}
		}
		catch (Exception e)
		{
		}    
	}

	public final void saveHighScores()
	{
		try
		{    
			RecordStorage.saveInt(highScore, "hs_frenzy");
			RecordStorage.saveInt(casinoHighScore, "hs_frenzy_casino");
		}
		catch (Exception e)
		{
		}
	}
		
	public final int getHighScore()
	{
		return atCasino ? casinoHighScore : highScore;
	} 

	/**
	 * Replaces the score for the current mode; it does not add.
	 */
	public final void setHighScore(int count)
	{
		if (atCasino)
		{
			casinoHighScore = count;
		}
		else
		{
			highScore = count;
		}
	}

	public final byte[] serialize()
	{
   ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
   DataOutputStream tstream = new DataOutputStream(byteStream);

   try
   {    
     // Layout per reel is int position, int previous position, boolean hold, then nudges and
     // holds: 35 bytes in all. deserialize must read in this same order.
     for (int i = 0; i < 3; i++)
     {
        tstream.writeInt(reelPositions[i]);
        tstream.writeInt(this.previousPositions[i]);
        tstream.writeBoolean(heldReels[i]);
      }
      tstream.writeInt(nudgesLeft);
      tstream.writeInt(holdsLeft);
   }
   catch (Exception e) {}

   return byteStream.toByteArray();
  }

  public final void deserialize(final byte[] data)
  {
	 if (data == null) return;
   ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
   DataInputStream tstream = new DataInputStream(byteStream);

   try
   {
     // Truncated data stops reading partway, leaving the fields already read overwritten and the
     // rest unchanged.
     for (int i = 0; i < 3; i++)
     {
       reelPositions[i] = tstream.readInt();
       this.previousPositions[i] = tstream.readInt();
       heldReels[i] = tstream.readBoolean();
       visibleSymbols[i] = symbolAt(i, 0);
       previousSymbols[i] = previousSymbolAt(i, 0);
     }

     nudgesLeft = tstream.readInt();
     holdsLeft = tstream.readInt();
    }
    catch (Exception e) {}

	}
}
